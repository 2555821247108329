/*
 * Static builders for the two task kinds: custom tasks around a Callable, and message tasks whose
 * shorter overloads pass null for the missing custom type and object.
 */
package com.jalrinia.android.infrastructure;

import com.jalrinia.android.tracker.TaskType;

import java.util.concurrent.Callable;

public class TaskFactory {

    /**
     * The custom type is the only label listeners get for these tasks, as their task type is
     * fixed.
     */
    public static <T extends TaskResponse> CallableTask<T> buildCustomTask(Callable<T> process, String customType) {
        return new CallableTask<>(process, customType);
    }

    public static InternalMessageTask buildMessageTask(TaskType taskType) {
        return buildMessageTask(taskType, null, null);
    }

    public static InternalMessageTask buildMessageTask(TaskType taskType, String customType) {
        return buildMessageTask(taskType, customType, null);
    }

    public static InternalMessageTask buildMessageTask(TaskType taskType, String customType, Object object) {
        return new InternalMessageTask(taskType, customType, object);
    }

}
