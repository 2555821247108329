/*
 * Adapts a plain Callable into a task, labelled only by its custom type since its task type is
 * always TASK_TYPE_NONE.
 */
package com.jalrinia.android.infrastructure;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.tracker.TaskType;

import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

/**
 * <p>Custom task</p>
 *
 */
public class CallableTask<T extends TaskResponse> extends AbstractTask<T> {

    private Callable<T> callable;
    private String customType;

    public CallableTask(Callable<T> callable, @NotNull String customType) {
        this.callable = callable;
        this.customType = customType;
    }

    @Override
    protected T execute() {
        try {
            // Any failure of the callable, checked or not, is rethrown unchecked with its cause
            // kept; under TaskManager this ends as a failed notification to the listeners.
            return callable.call();
        } catch (Exception e) {
            throw new NUUncheckedException(e.getMessage(), e);
        }
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.TASK_TYPE_NONE;
    }

    @Override
    public String getCustomType() {
        return customType;
    }

}
