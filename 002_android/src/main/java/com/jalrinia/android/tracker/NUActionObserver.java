package com.jalrinia.android.tracker;

/**
 * Registered on the tracker to hear the result of each action.
 */
public interface NUActionObserver {

    /**
     * @param action         the action that ended
     * @param trackingObject the object the action was about
     * @param success        whether the action succeeded
     */
    void onAction(NUActionEvent action, Object trackingObject, boolean success);
}
