package com.jalrinia.android.infrastructure;

public interface TaskListener {

    /**
     * Invoked on a worker thread while TaskManager holds its listener lock.
     */
    void onTaskSuccess(Task task);

    void onTaskFailed(Task task);

    /**
     * Priority used to order the registered listeners
     */
    int getTaskPriority();
}
