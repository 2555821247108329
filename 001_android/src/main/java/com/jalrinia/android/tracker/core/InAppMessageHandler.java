/*
 * Reacts to bus events by showing cached in-app messages and by fetching and storing new ones. On
 * session start or a cache check, it queues the newest cached message for display and sends one
 * NEW_INSTANT_IAM request for each stored identifier. Each NEW_INSTANT_IAM response is parsed into
 * a message, tracked as delivered, saved in place of any equal cached entry, queued for display,
 * and then its identifier is taken out of the stored list. The cache and the display manager are
 * looked up among TrackerManager's modules on each use, and the handler receives bus events only
 * after onEvent has registered it.
 */
package com.jalrinia.android.tracker.core;

import com.google.gson.Gson;
import com.jalrinia.android.infrastructure.EventBus;
import com.jalrinia.android.infrastructure.EventListener;
import com.jalrinia.android.infrastructure.InfrastructureEvent;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.TrackerListener;
import com.jalrinia.android.tracker.core.internal.model.TrackerState;
import com.jalrinia.android.tracker.core.rest.model.NUInAppMessageResponse;
import com.jalrinia.android.tracker.iam.IamEventTracker;
import com.jalrinia.android.tracker.iam.exception.InAppMessageException;
import com.jalrinia.android.tracker.iam.model.InAppMessage;
import com.jalrinia.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InAppMessageHandler implements EventListener, TrackerListener {
    private static Logger LOG = LoggerFactory.getLogger(InAppMessageHandler.class);

    /**
     * Created in onEvent and used to send the delivered event for each incoming message.
     */
    private IamEventTracker iamTracker;

    @Override
    public final void onEvent(TrackerState trackerState) {
        // Registration happens here and not in a constructor, so no events arrive before the
        // tracker state has been handed over.
        EventBus.getInstance().register(this);

        this.iamTracker = new IamEventTracker();
    }

    @Override
    public final void onFinish() {
    }

    @Override
    public final void handleEvent(InfrastructureEvent infrastructureEvent) {
        switch (infrastructureEvent.getTaskType()) {
            case SESSION_INITIALIZATION:
            case CHECK_IAM_CACHES: {
                //check for and display any cached in-app-messages
                try {
                    InAppMessageCache messageCache = TrackerManager.getInstance().getModule(InAppMessageCache.class);
                    List<InAppMessage> iams = messageCache.getMessages();

                    if (iams != null && !iams.isEmpty()) {
                        // New messages are appended at the end when saved, so the last element is
                        // the most recently delivered one.
                        showMessage(iams.get(iams.size() - 1));
                    }

                    List<String> shaList = messageCache.getShaList();
                    if (shaList == null || shaList.isEmpty()) {
                        // Leaves the switch when there are no stored identifiers, so no requests
                        // are sent.
                        break;
                    }
                    for (String sha : shaList) {
                        // Each identifier becomes its own request, and each response comes back as
                        // a NEW_INSTANT_IAM event that is handled by the case below.
                        RequestSender.sendRequest(TaskType.NEW_INSTANT_IAM, sha);
                    }
                } catch (InAppMessageException e) {
                    LOG.error(e.getMessage());
                }
                break;
            }
            case NEW_INSTANT_IAM: {
                NUInAppMessageResponse response = (NUInAppMessageResponse) infrastructureEvent.getResponse();

                try {
                    // An empty message body means there is nothing to store or show; returning
                    // here has the same effect as break.
                    if (StringUtil.isEmpty(response.getMessage())) {
                        return;
                    }

                    InAppMessage iam = new Gson().fromJson(response.getMessage(), InAppMessage.class);
                    if (iam == null) {
                        return;
                    }

                    // The delivered event carries the tracking parameters taken from the message's
                    // own interactions.
                    iamTracker.setTrackingParams(iam.getInteractions().getNuTrackingParams());
                    iamTracker.trackEvent("_delivered");

                    InAppMessageCache messageCache = TrackerManager.getInstance().getModule(InAppMessageCache.class);

                    try {
                        List<InAppMessage> messages = messageCache.getMessages();

                        if (messages == null) {
                            messages = new ArrayList<>();
                        }

                        // This matching relies on InAppMessage.equals. Removing and re-adding
                        // moves the message to the end, so a list [A, B] that receives an equal A
                        // becomes [B, A], and A is shown first on the next session start.
                        if (messages.contains(iam)) {
                            messages.remove(iam);
                        }

                        messages.add(iam);

                        messageCache.saveMessages(messages);
                    } catch (InAppMessageException e) {
                        // A failed save is only logged; the message is still shown below.
                        InAppMessageCache.LOG.warn("Could not persist inAppMessage:", e);
                    }

                    // The message is queued after the save attempt, and it is queued by its id
                    // only.
                    showMessage(iam);

                    messageCache = TrackerManager.getInstance().getModule(InAppMessageCache.class);
                    String sha = iam.getStorageIdentifier();

                    try {
                        List<String> shaList = messageCache.getShaList();

                        if (shaList != null && !shaList.isEmpty()) {
                            // Removes the first equal string, if there is one; an identifier not
                            // in the list leaves the list unchanged.
                            shaList.remove(sha);
                        }

                        // Writes the list back whether or not anything was removed.
                        messageCache.saveShaList(shaList);
                    } catch (InAppMessageException e) {
                        InAppMessageCache.LOG.warn("Could not add new sha to app cache:", e);
                    }
                } catch (Exception e) {
                    // The outer catch covers the response cast, the Gson parse and the tracking
                    // calls, and it logs only the exception message.
                    LOG.error(e.getMessage());
                }
                break;
            }
            case TRACK_EVENT: {
                break;
            }
        }
    }

    @Override
    public final void handleEventFailure(InfrastructureEvent infrastructureEvent) {
        //No implementation needed.
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    /**
     * Any failure, including a display manager module that was never created, is logged and
     * swallowed, so callers continue.
     */
    private static void showMessage(InAppMessage iam) {
        try {
            InAppMessageDisplayManager displayManager = TrackerManager.getInstance().getModule(InAppMessageDisplayManager.class);
            displayManager.enqueueIam(iam.getId());
        } catch (Exception e) {
            LOG.error(e.getMessage());
        }
    }
}
