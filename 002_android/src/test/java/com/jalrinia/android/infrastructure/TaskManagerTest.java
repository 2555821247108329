/*
 * Checks that the TaskManager singleton tells every registered listener each task's outcome,
 * ordered by ascending getTaskPriority. Three listeners with priorities 3, 1 and 2 are added
 * before each test and removed after it. Each listener puts "priority:outcome" into a blocking
 * queue, which notified drains after submitting one task.
 */
package com.jalrinia.android.infrastructure;

import static org.junit.Assert.assertEquals;

import com.jalrinia.android.tracker.TaskType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TaskManagerTest {

    private final LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<>();
    private final List<TaskListener> listeners = new ArrayList<>();

    @Before
    public void registerListeners() {
        // With registration order 3, 1, 2, an observed order of 1, 2, 3 can only come from sorting
        // by priority.
        for (int priority : new int[] {3, 1, 2}) {
            TaskListener listener = new TaskListener() {
                public void onTaskSuccess(Task task) {
                    heard.add(priority + ":success");
                }

                public void onTaskFailed(Task task) {
                    heard.add(priority + ":failed");
                }

                public int getTaskPriority() {
                    return priority;
                }
            };
            listeners.add(listener);
            TaskManager.getInstance().registerListener(listener);
        }
    }

    @After
    public void unregisterListeners() {
        // Without this the listeners would stay on the shared singleton and hear later tests'
        // tasks.
        listeners.forEach(TaskManager.getInstance()::unregisterListener);
    }

    @Test
    public void listenersHearEachResultInPriorityOrderAndATaskThatThrowsFails() throws Exception {
        assertEquals(Arrays.asList("1:success", "2:success", "3:success"),
                notified(TaskFactory.buildMessageTask(TaskType.TASK_TYPE_NONE)));
        // A task whose callable throws must reach every listener as a failure.
        assertEquals(Arrays.asList("1:failed", "2:failed", "3:failed"), notified(TaskFactory.buildCustomTask(() -> {
            throw new IllegalStateException("broken");
        }, "broken")));
    }

    private List<String> notified(Task<?> task) throws InterruptedException {
        TaskManager.getInstance().submit(task);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < listeners.size(); i++) {
            // Waits up to 10 seconds for each expected notice; a missing one shortens the list
            // instead of hanging.
            String next = heard.poll(10, TimeUnit.SECONDS);
            if (next != null) result.add(next);
        }
        return result;
    }
}
