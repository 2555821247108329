/*
 * Workflow with an id, the id of its in-app message and a list of conditions. Identity is the id
 * alone: equals and hashCode ignore conditions and iamId, so two workflows with id 11 and
 * different conditions are equal.
 */
package com.jalrinia.android.tracker.iam.model;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class Workflow implements Serializable {
    private List<WorkflowCondition> conditions;
    private int id;
    private int iamId;

    /**
     * Returns false when no condition list was set. Otherwise matching relies on List.contains,
     * which uses WorkflowCondition.equals.
     */
    public boolean hasCondition(WorkflowCondition condition) {
        if (conditions != null) {
            return conditions.contains(condition);
        }

        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Workflow)) {
            return false;
        }

        Workflow otherWorkflow = (Workflow) o;
        return this.id == otherWorkflow.id;
    }

    @Override
    public int hashCode() {
        // Hashes by id alone, consistent with equals.
        return id;
    }

    public void setConditions(List<WorkflowCondition> conditions) {
        this.conditions = conditions;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIamId() {
        return iamId;
    }

    public void setIamId(int iamId) {
        this.iamId = iamId;
    }

}
