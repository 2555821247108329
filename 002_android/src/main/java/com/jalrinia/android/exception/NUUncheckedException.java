/*
 * Runtime exception with a detail message and optional cause; the task classes wrap call failures
 * in it.
 */
package com.jalrinia.android.exception;

/**
 * <p>Unchecked exceptions</p>
 *
 */
public class NUUncheckedException extends RuntimeException {

    public NUUncheckedException(String detail) {
        super(detail);
    }

    public NUUncheckedException(String detail, Throwable failure) {
        super(detail, failure);
    }
}
