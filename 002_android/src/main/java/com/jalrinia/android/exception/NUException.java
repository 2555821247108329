/*
 * Checked exception carrying a detail message and, optionally, the failure that caused it.
 */
package com.jalrinia.android.exception;

/**
 * <p>Checked exceptions</p>
 *
 */
public class NUException extends Exception {

    public NUException(String detail) {
        super(detail);
    }

    public NUException(String detail, Throwable failure) {
        super(detail, failure);
    }
}
