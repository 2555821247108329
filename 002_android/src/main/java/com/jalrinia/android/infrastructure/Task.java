/*
 * Callable unit of work that also exposes its response and two type labels.
 */
package com.jalrinia.android.infrastructure;

import com.jalrinia.android.tracker.TaskType;

import java.util.concurrent.Callable;

public interface Task<T extends TaskResponse> extends Callable<T> {

    T getResponse();

    TaskType getTaskType();

    String getCustomType();
}
