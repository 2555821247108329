/*
 * Central tracker singleton that sends every tracking call through the prefetch manager and reacts
 * to finished tasks reported by the task manager. The constructor registers the engine as a task
 * listener and seeds the manager list with a prefetch manager. initialize stores the application
 * and sends an application-initialization task for the session. When that task succeeds, the
 * session returned with it replaces the current one, and the cart manager is created and added;
 * the in-app message managers are added too if the session's properties ask for them. Task results
 * update the session or start follow-up tracking, and prefetch task results are then passed to
 * registered observers under a shared lock.
 */
package com.jalrinia.android.tracker.core;

import android.app.Application;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.jalrinia.android.infrastructure.Task;
import com.jalrinia.android.infrastructure.TaskListener;
import com.jalrinia.android.infrastructure.TaskManager;
import com.jalrinia.android.tracker.NUActionEvent;
import com.jalrinia.android.tracker.NUActionObserver;
import com.jalrinia.android.tracker.NUConstants;
import com.jalrinia.android.tracker.NUManager;
import com.jalrinia.android.tracker.NUNotificationsManager;
import com.jalrinia.android.tracker.NUTracker;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.constants.NUSessionState;
import com.jalrinia.android.tracker.core.internal.model.NUSession;
import com.jalrinia.android.tracker.core.internal.model.NUTrackScreen;
import com.jalrinia.android.tracker.core.rest.model.NUSessionResponse;
import com.jalrinia.android.tracker.core.rest.task.NUPrefetchTask;
import com.jalrinia.android.tracker.core.task.NUInitializationTask;
import com.jalrinia.android.tracker.firebase.configuration.NUNotificationData;
import com.jalrinia.android.tracker.firebase.configuration.NURemoteMessageType;
import com.jalrinia.android.tracker.model.NUEvent;
import com.jalrinia.android.tracker.model.NUEventBuilder;
import com.jalrinia.android.tracker.model.NUNotification;
import com.jalrinia.android.tracker.model.NUUser;
import com.jalrinia.android.tracker.model.NUUserVariables;
import com.jalrinia.android.util.GsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NUEngine implements NUTracker, TaskListener, NUNotificationsManager {

    private static Logger LOGGER = LoggerFactory.getLogger(NUEngine.class);

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built engine to
     * other threads.
     */
    private static volatile NUEngine _instance;

    /**
     * Replaced wholesale when application initialization succeeds, so a reference taken from it
     * before that point no longer matches what the engine uses.
     */
    private NUSession trackerSession;

    /**
     * Starts with only the prefetch manager; the others are appended by initializeManager after
     * application initialization succeeds.
     */
    private List<NUManager> managers;

    private List<NUActionObserver> observers;

    /**
     * Lock object held for every change to observers and every pass that notifies them.
     */
    private final Object SURFACE;

    /**
     * Set at the start of initialize, before the session is valid; initialize only refuses a later
     * call once a valid session also exists.
     */
    private boolean initialized;

    private Application application;

    private NUCommunicationManager communicationManager = NUCommunicationManagerFactory.buildCommunicationManager();

    /**
     * Static and package-visible; filled from the app label in initialize and copied into every
     * screen-tracking payload, so it stays null for screens tracked earlier or when the label
     * lookup threw.
     */
    static String APP_NAME;

    private NUEngine() {
        this.trackerSession = new NUSession();
        this.managers = new ArrayList<>();
        this.managers.add(new NUPrefetchManager());
        this.observers = new ArrayList<>();
        this.SURFACE = new Object();
        // Registering here lets the engine receive onTaskSuccess and onTaskFailed from the start,
        // at the priority getTaskPriority reports.
        TaskManager.getInstance().registerListener(this);
    }

    public static NUEngine getInstance() {
        // The first check skips locking once the instance exists; the second check inside the lock
        // stops two racing threads from each building one.
        if (_instance == null) {
            synchronized (NUEngine.class) {
                if (_instance == null) {
                    _instance = new NUEngine();
                }
            }
        }
        return _instance;
    }

    public void initialize(Application application) {

        // Both conditions are needed: a call made while the session is not yet valid, after a
        // failed or unfinished initialization, runs the whole sequence again.
        if (initialized && hasSession()) {
            LOGGER.warn("NextUser tracker already initialized!");
            return;
        }

        this.initialized = true;

        this.application = application;
        try {
            APP_NAME = application.getApplicationContext().getApplicationInfo().loadLabel(application.getPackageManager()).toString();
        } catch (Exception e) {
            LOGGER.warn("Unable to load app name");
        }

        // The session is prepared with the application first because the initialization task sent
        // next is given that session.
        trackerSession.initialize(application);

        // send application initialization task
        NUTaskDispatcher.sendInitializationTask(trackerSession);
    }

    public boolean trackUser(NUUser user) {
        // stores locally the NUUser data before tracking user
        trackerSession.setNUUser(user);
        // On success onSuccessUserTracked replaces the local user again with the object the task
        // carried.
        return this.track(user, TaskType.TRACK_USER);
    }

    /**
     * Tracks custom user variables.
     *
     * @param userVariables property variables and their values
     */
    public boolean trackUserVariables(NUUserVariables userVariables) {
        // Each variable is copied into the local user before sending, so getUser reflects it while
        // the request is pending; a null object or null map skips the copy but is still sent.
        if (userVariables != null && userVariables.getVariables() != null) {
            for (Map.Entry<String, String> e : userVariables.getVariables().entrySet()) {
                getUser().addVariable(e.getKey(), e.getValue());
            }
        }
        return this.track(userVariables, TaskType.TRACK_USER_VARIABLES);
    }

    public NUUser getUser() {
        return trackerSession != null ? trackerSession.getNUUser() : null;
    }

    public void setUser(NUUser user) {
        trackerSession.setNUUser(user);
    }

    public boolean trackScreen(String screenName) {
        NUTrackScreen nuTrackScreen = new NUTrackScreen();
        nuTrackScreen.setAppName(APP_NAME);
        nuTrackScreen.setScreenName(screenName);
        return this.track(nuTrackScreen, TaskType.TRACK_SCREEN);
    }

    public boolean trackEvent(NUEvent event) {
        // Wraps the single event in a one-element fixed-size list so single and batched events
        // share the TRACK_EVENT path.
        return this.trackEvents(Arrays.asList(event));
    }

    public boolean trackEvents(List<NUEvent> events) {
        return this.track(events, TaskType.TRACK_EVENT);
    }

    public boolean track(Object trackingObject, TaskType taskType) {

        // The prefetch manager is added in the constructor, so it is found here from the first
        // call on; its result is returned as is.
        NUPrefetchManager prefetchManager = getManager(NUPrefetchManager.class);

        return prefetchManager.track(trackingObject, taskType, null);
    }

    public boolean hasSession() {
        return trackerSession != null && trackerSession.isValid();
    }

    public void viewedProduct(String id) {
        // CartEngine is in the manager list only after application initialization succeeded;
        // until then the product is not kept.
        CartEngine cartEngine = getManager(CartEngine.class);
        if (cartEngine != null) {
            cartEngine.getViewedProducts()
                    .add(id);
        }
    }

    public void disable() {
        // Only managers already in the list are told; managers added by a later successful
        // initialization are not.
        for (NUManager nextUserManager : managers) {
            nextUserManager.disable();
        }
    }

    public void registerObserver(NUActionObserver trackObserver) {
        synchronized(this.SURFACE) {
            this.observers.add(trackObserver);
        }
    }

    public void unregisterObserver(NUActionObserver trackObserver) {
        synchronized(this.SURFACE) {
            this.observers.remove(trackObserver);
        }
    }

    /**
     * Notify all observers of the result of an action.
     *
     * @param action          is the type of action
     * @param trackingObject  the object that was supposed to be tracked
     * @param isSuccess       success state of the action
     */
    public void notifyObservers(NUActionEvent action, Object trackingObject, boolean isSuccess) {
        // Observers run while the lock is held, over a copy of the list, so an observer may
        // register or unregister from inside onAction.
        synchronized(this.SURFACE) {
            for (NUActionObserver observer : new ArrayList<>(observers)) {
                observer.onAction(action, trackingObject, isSuccess);
            }
        }
    }

    /**
     * Notify all observers of a successful action.
     *
     * @param action          is the type of action
     * @param trackingObject  the object that was supposed to be tracked
     */
    public void notifyObservers(NUActionEvent action, Object trackingObject) {
        synchronized(this.SURFACE) {
            for (NUActionObserver observer : new ArrayList<>(observers)) {
                observer.onAction(action, trackingObject, true);
            }
        }
    }

    /**
     * Handles each task type, then forwards the result to observers. The follow-ups started here
     * come back as TRACK_EVENT or TRACK_USER_VARIABLES, which start nothing further: the
     * subscribed event and variable after a device token is registered, and the completed-purchase
     * event after a purchase.
     */
    public void onTaskSuccess(Task task) {
        switch (task.getTaskType()) {
            case APPLICATION_INITIALIZATION:
                onSuccessApplicationInitialization((NUInitializationTask) task);
                break;
            case SESSION_INITIALIZATION:
                onSuccessSessionInitialization(task);
                break;
            case TRACK_USER:
                onSuccessUserTracked(task);
                break;
            case TRACK_USER_VARIABLES:
                onSuccessUserVariablesTracked(task);
                break;
            case REGISTER_DEVICE_TOKEN:
                trackEvent(new NUEventBuilder("android_subscribed").build());
                NUUserVariables userVariables = new NUUserVariables();
                userVariables.addVariable("android_subscribed", "true");
                trackUserVariables(userVariables);
                break;
            case TRACK_PURCHASE:
                trackEvent(new NUEventBuilder("purchase_completed").build());
                break;
            default:
                break;
        }

        dispatchToSurface(task);
    }

    /**
     * Only an application-initialization failure is acted on, by logging it and telling the
     * prefetch manager; every failure is still forwarded to observers.
     */
    public void onTaskFailed(Task task) {
        switch (task.getTaskType()) {
            case APPLICATION_INITIALIZATION:
                LOGGER.error("NUTracker Initialization exception: " + task.getResponse().getErrorMessage());
                getManager(NUPrefetchManager.class).onInitializationFailed();
                break;
            default:
                break;
        }

        dispatchToSurface(task);
    }

    private void onSuccessUserVariablesTracked(Task task) {
        // update NUUser variables
        NUUserVariables userVariables = (NUUserVariables) communicationManager.extractTrackObject(task);
        // Overwrites local values that share a key with the tracked ones and keeps all other local
        // variables; the user may have been replaced since, and have none yet.
        for (Map.Entry<String, String> e : userVariables.getVariables().entrySet()) {
            trackerSession.getNUUser().addVariable(e.getKey(), e.getValue());
        }
    }

    public int getTaskPriority() {
        return NUConstants.MAX_PRIORITY;
    }

    private void dispatchToSurface(Task task) {

        // Returns before taking the lock when nobody is registered.
        if (observers.isEmpty()) {
            return;
        }

        // only prefetch tasks are dispatched to observers
        if (task instanceof NUPrefetchTask) {
            // Task types with no mapping in toNUEvent are not forwarded, such as application
            // initialization or device token registration; observers get the tracked object and
            // the response's success flag.
            TaskType taskType = task.getTaskType();
            NUActionEvent exposedEvent = toNUEvent(taskType);
            if (exposedEvent != null) {
                synchronized(this.SURFACE) {
                    for (NUActionObserver observer : new ArrayList<>(observers)) {
                        observer.onAction(exposedEvent, ((NUPrefetchTask) task).getTrackObject(), task.getResponse().isSuccess());
                    }
                }
            }
        }
    }

    /**
     * Maps task types to public action events and returns null for every other type, which
     * dispatchToSurface treats as not to be forwarded.
     */
    private NUActionEvent toNUEvent(TaskType taskType) {
        switch (taskType) {
            case SESSION_INITIALIZATION:
                return NUActionEvent.SESSION_INITIALIZATION;
            case TRACK_USER:
                return NUActionEvent.TRACK_USER;
            case TRACK_USER_VARIABLES:
                return NUActionEvent.TRACK_USER_VARIABLES;
            case TRACK_PURCHASE:
                return NUActionEvent.TRACK_PURCHASE;
            case TRACK_EVENT:
                return NUActionEvent.TRACK_EVENT;
            case TRACK_SCREEN:
                return NUActionEvent.TRACK_SCREEN;
            default:
                return null;
        }
    }

    private void onSuccessUserTracked(Task task) {
        // store the tracked user in the session
        NUUser user = (NUUser) communicationManager.extractTrackObject(task);
        trackerSession.setNUUser(user);
    }

    /**
     * Fills the session with the server's cookies and notifications and marks it INITIALIZED. It
     * then asks Firebase for the token, which leads to a REGISTER_DEVICE_TOKEN task once the token
     * arrives.
     */
    private void onSuccessSessionInitialization(Task task) {
        NUSessionResponse response = communicationManager.extractSessionResponse(task);
        this.trackerSession.setDeviceCookie(response.deviceCookie);
        this.trackerSession.setSessionCookie(response.sessionCookie);
        this.trackerSession.setSessionState(NUSessionState.INITIALIZED);
        this.trackerSession.setNotifications(response.notifications);
        checkFirebaseToken();
    }

    private void checkFirebaseToken() {
        FirebaseInstanceId.getInstance()
                .getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull com.google.android.gms.tasks.Task<InstanceIdResult> task) {
                        // A failed lookup is only logged; no token is sent and nothing here
                        // retries.
                        if (!task.isSuccessful()) {
                            LOGGER.warn("FCM getInstanceId failed", task.getException());
                            return;
                        }

                        // A null result is skipped without logging.
                        if (task.getResult() != null) {
                            submitRegistrationToken(task.getResult()
                                    .getToken());
                        }
                    }
                });
    }

    private void onSuccessApplicationInitialization(NUInitializationTask initializationTask) {
        NUInitializationTask.InitializationResponse initializationResponse = initializationTask.getResponse();

        // The session built by the initialization task replaces the current one before any manager
        // sees it, so every manager initialized below gets the new session.
        this.trackerSession = initializationResponse.getSession();

        // notify pre-fetch manager
        getManager(NUPrefetchManager.class).initialize(this.trackerSession);

        //initialize cart manager
        initializeManager(CartEngine.class);

        // The four in-app message managers are created in the listed order only when the session
        // properties request in-app messages; otherwise getManager returns null for them.
        if (this.trackerSession.getTrackerProperties()
                .isRequestInAppMessages()) {
            initializeManagers(NUIAMCacheManager.class, NUInAppMsgDisplayManager.class, NUImageManager.class, NUIAMWorkflowManager.class);
        }
    }

    /**
     * Creates each class in turn and returns only the non-null results; initializeManager has
     * already appended the created ones to the engine's list.
     */
    List<NUManager> initializeManagers(Class... clazzList) {
        List<NUManager> managers = new ArrayList<>();
        for (Class managerClazz : clazzList) {
            NUManager nextManager = initializeManager(managerClazz);
            if (nextManager != null) {
                managers.add(nextManager);
            }
        }
        return managers;
    }

    /**
     * Builds the manager with its no-argument constructor and initializes it with the current
     * session before adding it. If initialize throws, the exception is logged and the instance
     * stays out of the list, though it is still returned. A second call for the same class adds a
     * second instance, and getManager keeps returning the first.
     */
    private synchronized <T extends NUManager> T initializeManager(Class<T> managerClazz) {
        if (managerClazz == null) {
            return null;
        }
        NUManager nextUserManager = null;
        try {
            nextUserManager = managerClazz.newInstance();
            nextUserManager.initialize(this.trackerSession);
            this.managers.add(nextUserManager);
        } catch (Exception e) {
            LOGGER.error("NUManager initialization exception:", e);
        }
        return (T)nextUserManager;
    }

    <T extends NUManager> T getManager(Class<T> managerClazz) {
        // Matches the exact runtime class, so a subclass instance is not found by its parent
        // class; returns null when no manager matches.
        for (NUManager manager : managers) {
            if (manager.getClass()
                    .equals(managerClazz)) {
                return (T)manager;
            }
        }
        return null;
    }

    NUSession getSession() {
        return this.trackerSession;
    }

    public boolean initialized() {
        return initialized;
    }

    @Override
    public void submitRegistrationToken(String token) {
        // Goes through the same prefetch path as other tracking; success starts the subscribed
        // follow-ups in onTaskSuccess.
        this.track(NUTrackParametersUtil.buildDeviceToken(token), TaskType.REGISTER_DEVICE_TOKEN);
    }

    @Override
    public void unregisterRegistrationToken() {
        // Sends no tracking object; the task type alone identifies the request.
        this.track(null, TaskType.UNREGISTER_DEVICE_TOKENS);
    }

    /**
     * Handler method for incoming push notifications.
     *
     * @param data The data bundle from a notification
     * @return A NUNotification object
     */
    @Override
    public NUNotification onFCMPush(Map<String, String> data, boolean handleNotification) {
        // Any exception from extraction, tracking or broadcasting is logged at debug level and
        // ends in a null return.
        try {
            NUNotificationData notificationData = NURemoteMessageFactory.extractMessage(data);

            if (notificationData == null) {
                return null;
            }

            // A notification is built only when the caller asks for handling and the type is
            // REMOTE_NOTIFICATION. Every other case is broadcast and returns null, including a
            // notification when handleNotification is false.
            if (handleNotification && notificationData.getType()
                    .equals(NURemoteMessageType.REMOTE_NOTIFICATION)) {
                // track the delivered events and build the notification
                trackEvents(notificationData.getDeliveredTrackActions());

                // Delivered actions are tracked right away, while clicked and dismissed actions
                // are attached for the caller to track later.
                NUNotification nuNotification = new NUNotification();
                nuNotification.setAndroidConfig(notificationData.getAndroidConfig());
                nuNotification.setClickedEvents(notificationData.getClickedTrackActions());
                nuNotification.setDismissedEvents(notificationData.getDismissedTrackActions());

                return nuNotification;
            } else {
                // broadcast the message to the remote message receiver
                Intent intent = new Intent(getApplication(), NURemoteMessageBroadcastReceiver.class);
                intent.setAction(NUConstants.ACTION_NEW_REMOTE_MESSAGE);
                // The message travels as a JSON string in the intent extra, serialized with the
                // same helper the cache classes use.
                intent.putExtra(NUConstants.DATA_MESSAGE_KEY, GsonUtils.serializeJSONObject(notificationData));
                getApplication().sendBroadcast(intent);
            }
        } catch (Exception e) {
            LOGGER.debug(e.getMessage(), e);
        }

        return null;
    }

    public Application getApplication() {
        return application;
    }

    public NUCommunicationManager getCommunicationManager() {
        return communicationManager;
    }
}
