/*
 * Static shortcut that returns the engine's registered manager for a given class.
 */
package com.jalrinia.android.tracker.core;

import com.jalrinia.android.tracker.NUManager;

public class NUManagerFactory {

    public static <T extends NUManager> T getManager(Class<T> manager)
    {
        return NUEngine.getInstance().getManager(manager);
    }
}
