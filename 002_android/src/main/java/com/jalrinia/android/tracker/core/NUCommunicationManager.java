/*
 * Declares builders for the collect, prefetch GET, device-token and mobile tasks, each made from a
 * TaskType, a payload object and a session config. Two further methods read a session response or
 * a tracked object back out of a Task.
 */
package com.jalrinia.android.tracker.core;

import com.jalrinia.android.infrastructure.AbstractTask;
import com.jalrinia.android.infrastructure.Task;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.configuration.NUSessionConfig;
import com.jalrinia.android.tracker.core.rest.model.NUSessionResponse;

public interface NUCommunicationManager {
     AbstractTask buildCollectTask(TaskType type, Object object, NUSessionConfig config);

     AbstractTask buildPrefetchGet(TaskType type, Object object, NUSessionConfig config);

     AbstractTask buildDeviceTokenTask(TaskType type, Object object, NUSessionConfig  config);

     AbstractTask buildMobileTask(TaskType type, Object object, NUSessionConfig  config);

     NUSessionResponse extractSessionResponse(Task task);

     Object extractTrackObject(Task task);

}
