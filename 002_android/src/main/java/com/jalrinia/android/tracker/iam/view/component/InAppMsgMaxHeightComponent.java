/*
 * Lets callers cap a view's height through one setter.
 */
package com.jalrinia.android.tracker.iam.view.component;

public interface InAppMsgMaxHeightComponent {
    void setMaxHeight(int height);
}
