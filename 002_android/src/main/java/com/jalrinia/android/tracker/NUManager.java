package com.jalrinia.android.tracker;

import com.jalrinia.android.tracker.core.internal.model.NUSession;

/**
 * Interface that an actual internal manager must implement.
 */
public interface NUManager {
    /**
     * Called with the tracker session once it is available.
     */
    void initialize(NUSession trackerSession);

    void disable();
}
