/*
 * Pairs a WorkflowRule with a string value. Equality compares both fields, and the no-argument
 * constructor leaves both fields null.
 */
package com.jalrinia.android.tracker.iam.model;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class WorkflowCondition implements Serializable {
    WorkflowRule rule;
    String value;

    public WorkflowCondition() {
    }

    public WorkflowCondition(WorkflowRule workflowRule, String value) {
        this.rule = workflowRule;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        WorkflowCondition other = (WorkflowCondition) o;
        // Equal when both the rule and the value match, for example ACTION with "skinny_iams_11".
        return (rule.equals(other.rule)
                && value.equals(other.value));
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash, so this never disagrees with equals.
        return 0;
    }

}
