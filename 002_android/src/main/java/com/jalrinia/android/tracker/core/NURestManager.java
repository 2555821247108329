/*
 * Builds the concrete REST tasks that the dispatcher submits, with one builder per request family:
 * collect tasks for tracking, a session task for prefetch, device-token tasks, and mobile tasks
 * for in-app message checks and fetches. Builders that switch on the task type throw
 * NUUncheckedException, naming the type, for any type they don't handle. It also reads results
 * back from tasks: a session response cast from a task's response, and the track object of a
 * collect task.
 */
package com.jalrinia.android.tracker.core;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.infrastructure.AbstractTask;
import com.jalrinia.android.infrastructure.Task;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.configuration.NUSessionConfig;
import com.jalrinia.android.tracker.core.internal.model.NUDeviceToken;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.model.NUInAppMessageResponse;
import com.jalrinia.android.tracker.core.rest.model.NUSessionResponse;
import com.jalrinia.android.tracker.core.rest.task.NUCollectTask;
import com.jalrinia.android.tracker.core.rest.task.NUDeviceTokenTask;
import com.jalrinia.android.tracker.core.rest.task.NUMobileTask;
import com.jalrinia.android.tracker.core.rest.task.NUSessionTask;

public class NURestManager implements NUCommunicationManager {



    @Override
    public AbstractTask buildCollectTask(TaskType taskType, Object trackObject, NUSessionConfig config) {
        return new NUCollectTask(taskType, trackObject, config);
    }

    @Override
    public AbstractTask buildPrefetchGet(TaskType taskType, Object trackObject, NUSessionConfig config) {
        // Only SESSION_INITIALIZATION is accepted here; the track object is passed to the session
        // task unchanged.
        switch (taskType) {
            case SESSION_INITIALIZATION:
                return new NUSessionTask(trackObject, config);
            default:
                throw new NUUncheckedException("Unsupported Tracker Request Type:" + taskType + "!");
        }
    }

    @Override
    public AbstractTask buildDeviceTokenTask(TaskType taskType, Object trackObject, NUSessionConfig session) {
        // trackObject must be an NUDeviceToken (null when unregistering), or the cast throws. The
        // raw token is set on the task separately from the built payload.
        NUDeviceToken deviceToken = (NUDeviceToken) trackObject;
        NUDeviceTokenTask tokenTask = new NUDeviceTokenTask(taskType, session,
                NUTrackParametersUtil.buildDeviceTokenPayload(deviceToken));
        tokenTask.setDeviceToken(deviceToken == null ? null : deviceToken.getToken());
        return tokenTask;
    }

    @Override
    public AbstractTask buildMobileTask(TaskType taskType, Object trackObject, NUSessionConfig config) {
        switch (taskType) {
            case IAM_CHECK_EVENT:
                // An IAM check expects a generic communication response, and its payload is built
                // from the track object.
                return new NUMobileTask<>(TaskType.IAM_CHECK_EVENT, config,
                        NUCommunicationResponse.class,
                        NUTrackParametersUtil.buildInstantInAppMsgCheckPayload(trackObject));

            case NEW_INSTANT_IAM:
                // A new instant message expects an in-app message response; the track object must
                // be a String, which is passed as is in the payload position.
                return new NUMobileTask<>(TaskType.NEW_INSTANT_IAM, config,
                        NUInAppMessageResponse.class, (String) trackObject);
            default:
                throw new NUUncheckedException("Unsupported Mobile Request Type:" + taskType + "!");
        }
    }

    @Override
    public NUSessionResponse extractSessionResponse(Task task) {
        // Returns null when the task has no response; otherwise the cast throws if the response is
        // not a session response.
        return task.getResponse() != null ? (NUSessionResponse) task.getResponse() : null;
    }

    @Override
    public Object extractTrackObject(Task task) {
        // Only collect tasks carry a track object; any other task yields null.
        if (task instanceof NUCollectTask) {
            return ((NUCollectTask) task).getTrackObject();
        }
        return null;
    }

}
