/*
 * Runtime exception with the same four constructor shapes as InAppMsgException, so callers need
 * not declare it.
 */
package com.jalrinia.android.tracker.iam.exception;

import android.support.annotation.Keep;

/**
 * Unchecked counterpart, for use where a checked InAppMsgException cannot be declared.
 */
@Keep
@SuppressWarnings("unused")
public class InAppMsgUncheckedException extends RuntimeException {
    /**
     * Unlike the checked version, the no-argument form passes no message, so getMessage returns
     * null.
     */
    public InAppMsgUncheckedException() {

    }

    public InAppMsgUncheckedException(String message) {
        super(message);
    }

    public InAppMsgUncheckedException(String message, Throwable cause) {
        super(message, cause);
    }

    public InAppMsgUncheckedException(Throwable cause) {
        super(cause);
    }
}
