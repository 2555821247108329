/*
 * Carries an event name and an optional list of at most ten parameter strings. The limit is
 * enforced in setParameters, which the public constructor also calls.
 */
package com.jalrinia.android.tracker.model;

import com.jalrinia.android.exception.NUUncheckedException;

import java.util.List;

public class NUEvent {

    private String eventName;
    private List<String> parameters;

    public NUEvent(String eventName, List<String> parameters) {
        this.eventName = eventName;
        setParameters(parameters);
    }

    /**
     * Leaves parameters null and skips the size check; only subclasses or this package can call
     * it.
     */
    protected NUEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public List<String> getParameters() {
        return parameters;
    }

    public void setParameters(List<String> parameters) {
        if (parameters != null && parameters.size() > 10) {
            throw new NUUncheckedException("Invalid number of parameters, NUEvent supports up to 10 distinct parameters.");
        }
        this.parameters = parameters;
    }

}
