/*
 * Reacts to finished background tasks by moving in-app messages from the server and the cache
 * toward the display queue. After a session start or a cache check, it queues the newest cached
 * message and dispatches one NEW_INSTANT_IAM task for each stored sha key. The response of each
 * such task is parsed from JSON, tracked as delivered, cached, queued for display by id, and its
 * sha key is then removed. Display itself is left to NUInAppMsgDisplayManager, which is reached
 * through NUManagerFactory in the same way as the cache manager.
 */
package com.jalrinia.android.tracker.core;

import com.google.gson.Gson;
import com.jalrinia.android.infrastructure.Task;
import com.jalrinia.android.infrastructure.TaskListener;
import com.jalrinia.android.infrastructure.TaskManager;
import com.jalrinia.android.tracker.NUConstants;
import com.jalrinia.android.tracker.NUManager;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.model.NUSession;
import com.jalrinia.android.tracker.core.rest.model.NUInAppMessageResponse;
import com.jalrinia.android.tracker.core.rest.task.NUCollectTask;
import com.jalrinia.android.tracker.iam.InAppMessageEventsTracker;
import com.jalrinia.android.tracker.iam.exception.NUInAppMsgException;
import com.jalrinia.android.tracker.iam.model.InAppMessage;
import com.jalrinia.android.util.StringUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NUIAMWorkflowManager implements TaskListener, NUManager {

    private static Logger LOGGER = LoggerFactory.getLogger(NUIAMWorkflowManager.class);
    /**
     * Created in initialize, so every delivery-tracking path needs initialize to have run first;
     * one instance is reused for all messages, and its params are replaced per message.
     */
    private InAppMessageEventsTracker inAppMessageEventsTracker;

    @Override
    public void initialize(NUSession trackerSession) {
        // Registering lets this manager receive the completion of session initialization and of
        // later tasks through onTaskSuccess.
        TaskManager.getInstance().registerListener(this);
        inAppMessageEventsTracker = new InAppMessageEventsTracker();
    }

    @Override
    public void disable() {

    }

    @Override
    public void onTaskSuccess(Task task) {
        // Task types not listed here are ignored, as are failures, since onTaskFailed does
        // nothing.
        switch (task.getTaskType()) {
            case SESSION_INITIALIZATION:
            case CHECK_IAM_CACHES:
                // Both session start and the CHECK_IAM_CACHES task that the display manager
                // submits on activity resume lead here.
                checkCaches();
                break;
            case TRACK_EVENT:
                onTrackEvent((NUCollectTask) task);
                break;
            case NEW_INSTANT_IAM:
                // NEW_INSTANT_IAM tasks are expected to carry an NUInAppMessageResponse; this cast
                // runs before the try block inside the handler.
                onNewInstantInAppMessage((NUInAppMessageResponse) task.getResponse());
                break;
        }
    }

    @Override
    public void onTaskFailed(Task task) {

    }

    private void onNewInstantInAppMessage(NUInAppMessageResponse response) {
        try {
            // An empty message body is skipped, with nothing tracked or cached.
            if(!StringUtil.isEmpty(response.getMessage())) {
                InAppMessage message = new Gson().fromJson(response.getMessage(), InAppMessage.class);
                if(message != null) {
                    // Tracking params come from the message's interactions when it has them and
                    // are otherwise set to null, before the delivered event is tracked with them.
                    inAppMessageEventsTracker.setParams(message.getInteractions() != null
                            ? message.getInteractions().getNuTrackingParams() : null);
                    inAppMessageEventsTracker.track("_delivered");

                    // The message is cached before it is queued because the display dispatcher
                    // resolves the queued id again through the cache manager's fetchMessage.
                    NUManagerFactory
                            .getManager(NUIAMCacheManager.class)
                            .cacheInAppMessage(
                                    message
                            );
                    sendIamToQueue(message);
                    // Removal comes last, so if parsing or caching throws, the catch below skips
                    // it and the sha entry stays in the list that checkCaches reads.
                    NUManagerFactory
                            .getManager(NUIAMCacheManager.class)
                            .removeSha(message.getStorageIdentifier());
                }
            }
        }
        catch (Exception e) {
            // Any failure, including malformed JSON rejected by Gson, is only logged and not
            // rethrown.
            LOGGER.error(e.getMessage());
        }
    }

    private void checkCaches() {
        try
        {
            List<InAppMessage> messages = NUManagerFactory
                    .getManager(NUIAMCacheManager.class)
                    .fetchInAppMessages();

            // Only the last message of the cached list is queued; the others are not queued in
            // this check.
            if (messages != null && !messages.isEmpty()) {
                sendIamToQueue(messages.get(messages.size() - 1));
            }

            // Each stored sha key becomes its own NEW_INSTANT_IAM task, whose success comes back
            // through onTaskSuccess to onNewInstantInAppMessage.
            List<String> shaKeys = NUManagerFactory
                    .getManager(NUIAMCacheManager.class)
                    .fetchShaList();

            if (shaKeys != null && !shaKeys.isEmpty()) {
                for (String nextKey : shaKeys) {
                    NUTaskDispatcher
                            .dispatchTask(TaskType.NEW_INSTANT_IAM,
                                    nextKey
                            );
                }
            }
        }
        catch (NUInAppMsgException e)
        {
            // Only NUInAppMsgException is caught here; if it is thrown while fetching messages,
            // the sha keys are not dispatched in this check.
            LOGGER.error(e.getMessage());
        }
    }

    private void onTrackEvent(NUCollectTask task) {

    }

    @Override
    public int getTaskPriority() {
        return NUConstants.MEDIUM_PRIORITY;
    }

    /**
     * Queueing failures, such as a display manager whose queue was never created, are logged so
     * the caller carries on.
     */
    private void sendIamToQueue(InAppMessage message)
    {
        try
        {
            NUManagerFactory
                    .getManager(NUInAppMsgDisplayManager.class)
                    .sendToQueue(message.getId());
        }
        catch (Exception e)
        {
            LOGGER.error(e.getMessage());
        }
    }
}
