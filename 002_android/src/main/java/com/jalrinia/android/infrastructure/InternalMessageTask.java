/*
 * Message task that runs no work: call returns a response built at construction, which always
 * reports success with a null error message, so submitting it through TaskManager notifies every
 * listener through onTaskSuccess. The task type, custom type and object are what listeners read to
 * tell messages apart and to get the payload.
 */
package com.jalrinia.android.infrastructure;

import com.jalrinia.android.tracker.TaskType;

/**
 * <p>Task for internal purposes. Always succeeds and is delivered to the registered listeners</p>
 *
 */
public class InternalMessageTask implements Task<InternalMessageTask.Response> {

    private Response response = new Response(true);
    private TaskType taskType;
    private String customType;
    private Object object;

    public InternalMessageTask(TaskType taskType, String customType, Object object) {
        this.taskType = taskType;
        this.customType = customType;
        this.object = object;
    }

    class Response implements TaskResponse {
        private boolean success;

        public Response(boolean success) {
            this.success = success;
        }

        @Override
        public boolean isSuccess() {
            return this.success;
        }

        @Override
        public String getErrorMessage() {
            return null;
        }
    }

    @Override
    public Response getResponse() {
        return response;
    }

    @Override
    public TaskType getTaskType() {
        return taskType;
    }

    @Override
    public String getCustomType() {
        return customType;
    }

    @Override
    public Response call() {
        return response;
    }

    /**
     * Payload given at construction; it is null when the task was built through the shorter
     * factory overloads.
     */
    public Object getObject() {
        return object;
    }
}
