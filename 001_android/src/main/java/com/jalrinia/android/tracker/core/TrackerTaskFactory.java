/*
 * Contract for building tracker tasks from a TaskType, a payload and ClientInfo in four variants
 * (plain, retry, scheduled and background). It also turns a finished InfrastructureEvent back into
 * either an ApiResponse or a raw result object.
 */
package com.jalrinia.android.tracker.core;

import com.jalrinia.android.infrastructure.BaseTask;
import com.jalrinia.android.infrastructure.InfrastructureEvent;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.dto.ClientInfo;
import com.jalrinia.android.tracker.core.rest.model.ApiResponse;

public interface TrackerTaskFactory {
     BaseTask createTask(final TaskType taskType, final Object data, ClientInfo clientInfo);
     BaseTask createRetryTask(final TaskType taskType, final Object data, ClientInfo clientInfo);
     BaseTask createScheduledTask(final TaskType taskType, final Object data, final ClientInfo clientInfo);
     BaseTask createBackgroundTask(final TaskType taskType, final Object data, final ClientInfo clientInfo);
     ApiResponse convertResponse(InfrastructureEvent infrastructureEvent);
     Object extractResult(InfrastructureEvent infrastructureEvent);
}
