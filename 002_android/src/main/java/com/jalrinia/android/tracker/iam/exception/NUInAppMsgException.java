/*
 * Unchecked exception for in-app message failures. The no-argument form delegates to the details
 * form, and the other forms pass a message or a cause to RuntimeException.
 */
package com.jalrinia.android.tracker.iam.exception;

public class NUInAppMsgException extends RuntimeException {

    public NUInAppMsgException() {
        this("");
    }

    public NUInAppMsgException(String details) {
        super(details);
    }

    public NUInAppMsgException(String message, Throwable cause) {
        super(message, cause);
    }

    public NUInAppMsgException(Throwable cause) {
        super(cause);
    }
}
