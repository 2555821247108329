package com.jalrinia.android.tracker.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom user variables, by name.
 */
public class NUUserVariables {

    private Map<String, String> variables = new HashMap<>();

    /**
     * A variable added again under the same key replaces the earlier value.
     */
    public void addVariable(String key, String value) {
        variables.put(key, value);
    }

    /**
     * The live map, not a copy.
     */
    public Map<String, String> getVariables() {
        return variables;
    }
}
