/*
 * Returns a new NURestManager on every call as the NUCommunicationManager.
 */
package com.jalrinia.android.tracker.core;

public class NUCommunicationManagerFactory {
    public static NUCommunicationManager buildCommunicationManager(){
        return new NURestManager();
    }
}
