/*
 * Runs submitted tasks on a pool of five threads and notifies every registered listener when each
 * one ends. Submit wraps a task in an ExecutionTask, whose done hook reads the result and calls
 * onTaskSuccess or onTaskFailed on each listener in ascending priority order. A single lock guards
 * the listener queue, so registering or unregistering waits while a notification runs, and
 * notifications from different workers run one after another. Listeners are called on the worker
 * thread, not on the caller's.
 */
package com.jalrinia.android.infrastructure;

import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Used to submit tasks and run them in background, notifying the registered listeners</p>
 *
 */
public class TaskManager {

    private static Logger LOGGER = LoggerFactory.getLogger(TaskManager.class);

    private static final int WORKER_THREADS = 5;
    private final static Object LISTENERS_LOCK = new Object();
    private ExecutorService executorService;
    private PriorityBlockingQueue<TaskListener> listeners;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * manager.
     */
    private volatile static TaskManager _instance;

    private TaskManager() {
        executorService = Executors.newFixedThreadPool(WORKER_THREADS);
        listeners = new PriorityBlockingQueue<>(20, new Comparator<TaskListener>() {
            @Override
            public int compare(TaskListener o1, TaskListener o2) {
                // Ascending by priority: with priorities 1 and 5, the listener with 1 is notified
                // first; listeners with equal priorities have no defined order among themselves.
                return o1.getTaskPriority() > o2.getTaskPriority() ? 1 : (o1.getTaskPriority() == o2.getTaskPriority() ? 0 : -1);
            }
        });
    }

    /**
     * Get instance
     */
    public static TaskManager getInstance() {
        if (_instance == null) {
            synchronized (TaskManager.class) {
                if (_instance == null) {
                    _instance = new TaskManager();
                }
            }
        }
        return _instance;
    }

    /**
     * Register TaskListener
     */
    public void registerListener(TaskListener listener) {
        synchronized (LISTENERS_LOCK) {
            listeners.add(listener);
        }
    }

    /**
     * Unregister TaskListener
     */
    public void unregisterListener(TaskListener listener) {
        synchronized (LISTENERS_LOCK) {
            listeners.remove(listener);
        }
    }

    /**
     * Submit tasks to be executed
     */
    public synchronized <T extends TaskResponse> void submit(Task<T> task) {
        // The returned future is dropped; results reach callers only through the listeners.
        executorService.submit(new ExecutionTask<T>(task));
    }

    private class ExecutionTask<T extends TaskResponse> extends FutureTask<T> {

        private Task<T> task;

        public ExecutionTask(Task<T> task) {
            super(task);
            this.task = task;
        }

        /**
         * FutureTask calls done once the task returns, throws or is cancelled; a cancelled task
         * notifies nobody.
         */
        protected void done() {
            synchronized (LISTENERS_LOCK) {
                try {
                    if(!isCancelled()) {
                        T rsp = null;
                        try {
                            // Does not block because the task is already complete.
                            rsp = get();
                        } catch (ExecutionException e) {
                            // A task that threw is reported to every listener as failed.
                            LOGGER.error("Exception on task execution "
                                    + task.getTaskType().name()
                                    + " [ "+e.getMessage()+" ]");
                        }
                        // The queue's iterator has no order, so listeners are sorted by priority.
                        TaskListener[] ordered = listeners.toArray(new TaskListener[0]);
                        Arrays.sort(ordered, listeners.comparator());
                        for (TaskListener listener : ordered) {
                            try {
                                // A null response counts as failure, which also covers an
                                // exception during execution, since that leaves rsp null.
                                if (rsp != null && rsp.isSuccess())
                                    listener.onTaskSuccess(task);
                                else
                                    listener.onTaskFailed(task);
                            } catch(Exception e) {
                                // A throwing listener is logged and skipped so the remaining
                                // listeners still get notified.
                                LOGGER.error("Exception on TaskListener: "+listener.getClass()+", for task type: "+task.getTaskType().name() + ": " + e.getMessage());
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // get is declared to throw this, although the task has already finished by the
                    // time done runs.
                    LOGGER.error("Thread interrupted by system.");
                }
            }
        }

    }
}
