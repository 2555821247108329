/*
 * Kinds of rule a workflow condition can test; the demo uses only ACTION.
 */
package com.jalrinia.android.tracker.iam.model;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public enum WorkflowRule implements Serializable {
    NEW_SESSION,
    SCREEN_VIEW,
    ACTION,
    PURCHASE
}
