/*
 * Outcome of a task: a success flag and an optional error message.
 */
package com.jalrinia.android.infrastructure;

public interface TaskResponse {

    boolean isSuccess();

    String getErrorMessage();
}
