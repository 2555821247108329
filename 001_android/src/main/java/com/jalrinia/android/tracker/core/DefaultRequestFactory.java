/*
 * Turns a TaskType and payload into the concrete BaseTask that RequestSender posts, and reads
 * results back from finished events. Tracking events become a CollectTask, session setup a
 * SessionTask, device token calls a DeviceTokenTask and in-app checks an InAppTask. The retry and
 * background paths throw NUUncheckedException for any type they do not handle.
 */
package com.jalrinia.android.tracker.core;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.infrastructure.BaseTask;
import com.jalrinia.android.infrastructure.InfrastructureEvent;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.dto.ClientInfo;
import com.jalrinia.android.tracker.core.internal.model.PushRegistration;
import com.jalrinia.android.tracker.core.rest.task.CollectTask;
import com.jalrinia.android.tracker.core.rest.task.DeviceTokenTask;
import com.jalrinia.android.tracker.core.rest.task.InAppTask;
import com.jalrinia.android.tracker.core.rest.task.SessionTask;
import com.jalrinia.android.tracker.core.rest.model.ApiResponse;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.model.NUInAppMessageResponse;

public final class DefaultRequestFactory implements TrackerTaskFactory {

    @Override
    public BaseTask createTask(final TaskType eventType, final Object payload, final
    ClientInfo clientInfo) {
        // Every type is accepted here; RequestSender routes only the six TRACK_* types to this
        // method.
        return new CollectTask(eventType, payload, clientInfo);
    }


    @Override
    public BaseTask createRetryTask(final TaskType eventType, final Object payload, final
    ClientInfo clientInfo) {
        // SESSION_INITIALIZATION is the only type handled; any other type throws.
        switch (eventType) {
            case SESSION_INITIALIZATION:
                return new SessionTask(payload, clientInfo);

            default:
                throw new NUUncheckedException("Unsupported Tracker Request Type:" + eventType +
                        "!");
        }
    }

    @Override
    public BaseTask createScheduledTask(final TaskType eventType, final Object payload, final
    ClientInfo clientInfo) {
        // The payload must be a PushRegistration, or the cast throws ClassCastException; both
        // register and unregister token requests arrive here.
        final PushRegistration pushRegistration = (PushRegistration) payload;
        final DeviceTokenTask deviceTokenTask = new DeviceTokenTask(eventType, clientInfo,
                TrackingPayloads.buildPushParams(pushRegistration));
        // The token is stored on the task so TrackerDispatcher can persist it under user_token_key
        // once registration succeeds.
        deviceTokenTask.deviceToken = pushRegistration.token;
        return deviceTokenTask;



    }

    @Override
    public BaseTask createBackgroundTask(final TaskType eventType, final Object payload, final
    ClientInfo clientInfo) {
        switch (eventType) {
            case IAM_CHECK_EVENT:
               return new InAppTask<>(TaskType.IAM_CHECK_EVENT, clientInfo,
                        NUCommunicationResponse.class,
                        TrackingPayloads.inAppCheckToJson(payload));

            case NEW_INSTANT_IAM:
               return new InAppTask<>(TaskType.NEW_INSTANT_IAM, clientInfo,
                        NUInAppMessageResponse.class,
                        (String) payload);

            default:
                throw new NUUncheckedException("Unsupported Mobile Request Type:" + eventType +
                        "!");

        }

    }

    @Override
    public ApiResponse convertResponse(InfrastructureEvent event) {
        // Returns null when the event has no response; otherwise the response must be an
        // ApiResponse or the cast throws.
        if (event.getResponse() != null) {
            return (ApiResponse) event.getResponse();
        }
        return null;
    }

    @Override
    public Object extractResult(InfrastructureEvent event) {
        // Only CollectTask events yield a result, an empty response object; any other event gives
        // null.
        if (event instanceof CollectTask) {
            return ((CollectTask) event).createEmptyResponse();
        }
        return null;
    }

}
