/*
 * Checked exception for in-app message errors, with the four usual constructors; InAppMsgWrapper
 * throws it when a message has no body.
 */
package com.jalrinia.android.tracker.iam.exception;

import android.support.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class InAppMsgException extends Exception {
    public InAppMsgException() {
        // The no-argument form passes an empty string, so getMessage returns "" rather than null.
        this("");
    }

    public InAppMsgException(String message) {
        super(message);
    }

    public InAppMsgException(String message, Throwable cause) {
        super(message, cause);
    }

    public InAppMsgException(Throwable cause) {
        super(cause);
    }
}
