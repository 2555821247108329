/*
 * Acts as the single process-wide tracker. It holds the session state, the module list and the
 * action observers, and it implements the public tracking, cart and notification interfaces.
 * Public calls update the session and then pass a payload with a TaskType to the TrackerDispatcher
 * module, which the constructor creates and which stays the only module until application
 * initialization finishes. The manager registers itself on the EventBus. In handleEvent it applies
 * server results to the session: session initialization stores the cookie and session id and
 * starts push token registration, and application initialization replaces the session and may
 * create the in-app message modules. After each handled or failed event, observers are told about
 * the matching tracked action.
 */
package com.jalrinia.android.tracker.core;

import android.app.Application;
import android.content.Intent;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.jalrinia.android.infrastructure.EventBus;
import com.jalrinia.android.infrastructure.EventListener;
import com.jalrinia.android.infrastructure.InfrastructureEvent;
import com.jalrinia.android.tracker.NUActionEvent;
import com.jalrinia.android.tracker.NUActionObserver;
import com.jalrinia.android.tracker.NUCartManager;
import com.jalrinia.android.tracker.NUNotificationsManager;
import com.jalrinia.android.tracker.NUTracker;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.TrackerListener;
import com.jalrinia.android.tracker.core.internal.PreferenceStore;
import com.jalrinia.android.tracker.core.internal.enums.InitStatus;
import com.jalrinia.android.tracker.core.internal.enums.PushProvider;
import com.jalrinia.android.tracker.core.internal.model.Cart;
import com.jalrinia.android.tracker.core.internal.model.PushRegistration;
import com.jalrinia.android.tracker.core.internal.model.ServiceEndpoint;
import com.jalrinia.android.tracker.core.internal.model.TrackerState;
import com.jalrinia.android.tracker.core.rest.task.BaseTrackerTask;
import com.jalrinia.android.tracker.core.rest.model.ApiResponse;
import com.jalrinia.android.tracker.core.tasks.AppInitTask;
import com.jalrinia.android.tracker.firebase.configuration.NUNotificationData;
import com.jalrinia.android.tracker.firebase.configuration.NURemoteMessageType;
import com.jalrinia.android.tracker.model.NUCartItem;
import com.jalrinia.android.tracker.model.NUEvent;
import com.jalrinia.android.tracker.model.NUEventBuilder;
import com.jalrinia.android.tracker.model.NUNotification;
import com.jalrinia.android.tracker.model.NUPurchaseDetails;
import com.jalrinia.android.tracker.model.NUUser;
import com.jalrinia.android.tracker.model.NUUserVariables;
import com.jalrinia.android.util.GsonUtils;
import com.jalrinia.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackerManager implements EventListener, NUCartManager, NUNotificationsManager, NUTracker {
    /**
     * Loaded from the application label in initialize and used as the url of each screen endpoint;
     * it stays null if loading fails before any value is set.
     */
    static String appName;

    @SuppressWarnings("FieldCanBeLocal")
    public Application application;

    static Logger logger = LoggerFactory.getLogger(TrackerManager.class);

    /**
     * Replaced by the configured state when APPLICATION_INITIALIZATION succeeds, so references to
     * the old object go stale.
     */
    TrackerState session = new TrackerState();

    TrackerTaskFactory taskFactory = new DefaultRequestFactory();

    /**
     * The TrackerDispatcher is added first. getModule returns the first entry whose class matches
     * exactly.
     */
    private List<TrackerListener> modules;
    private List<NUActionObserver> observers;

    /**
     * Set on the first initialize call and never cleared, not even by disable.
     */
    private boolean initialized;

    private final Object observerLock;

    /**
     * volatile lets the double-checked locking in getInstance publish only a fully constructed
     * manager to other threads.
     */
    private static volatile TrackerManager instance;

    private TrackerManager() {
        modules = new ArrayList<>();
        modules.add(new TrackerDispatcher());
        observers = new ArrayList<>();
        observerLock = new Object();

        // Because of this registration, the new instance starts receiving bus events as soon as it
        // exists.
        EventBus.getInstance().register(this);
    }

    /**
     * Method returns inner manager instance, creating it on first use.
     *
     * @return manager instance
     */
    public static TrackerManager getInstance() {
        if (instance == null) {
            synchronized (TrackerManager.class) {
                if (instance == null) {
                    instance = new TrackerManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initialize(Application context) {
        // A repeat call is skipped only when the session is also initialized. If an earlier
        // attempt left no session, initialize runs again and retries the setup.
        if (this.initialized && this.hasSession()) {
            logger.warn("NextUser tracker already initialized!");
            return;
        }

        this.initialized = true;
        this.application = context;

        try {
            appName = context.getApplicationContext().getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            logger.warn("Unable to load app name");
        }

        // The session is prepared from the context before postConfig uses it.
        session.initialize(context);
        RequestSender.postConfig(this.session);
    }

    @Override
    public boolean trackUser(NUUser user) {
        // The user is stored locally before dispatch, so getUser returns it even if sending fails.
        this.session.setUser(user);
        return dispatch(user, TaskType.TRACK_USER);
    }

    @Override
    public boolean trackUserVariables(NUUserVariables variables) {
        if (variables != null && variables.getVariables() != null) {
            // Copies each variable onto the current user, but the dispatch below sends only the
            // variables passed in.
            for (Map.Entry<String, String> entry : variables.getVariables().entrySet()) {
                this.getUser().addVariable(entry.getKey(), entry.getValue());
            }
        }
        return this.dispatch(variables, TaskType.TRACK_USER_VARIABLES);
    }

    @Override
    public NUUser getUser() {
        return (this.session != null) ? this.session.user : null;
    }

    @Override
    public void setUser(NUUser user) {
        this.session.setUser(user);
    }

    @Override
    public boolean trackScreen(String screenName) {
        ServiceEndpoint serviceEndpoint = new ServiceEndpoint();
        // The endpoint carries the app name as its url and the screen name as its name.
        serviceEndpoint.url = appName;
        serviceEndpoint.name = screenName;
        return this.dispatch(serviceEndpoint, TaskType.TRACK_SCREEN);
    }

    @Override
    public boolean trackEvent(NUEvent event) {
        // A single event is wrapped in a one-element list, so both methods share the TRACK_EVENT
        // path.
        return trackEvents(Arrays.asList(event));
    }

    @Override
    public boolean trackEvents(List<NUEvent> events) {
        return this.dispatch(events, TaskType.TRACK_EVENT);
    }

    /**
     * Send request tracker dispatching module
     *
     * @param data payload data
     * @param type request task type
     * @return result reported by the dispatching module
     */
    private boolean dispatch(Object data, TaskType type) {
        // Relies on the dispatcher added in the constructor; the boolean returned is whatever
        // trySend reports.
        TrackerDispatcher dispatcher = getModule(TrackerDispatcher.class);
        return dispatcher.trySend(data, type, null);
    }

    @Override
    public boolean hasSession() {
        return this.session != null && this.session.isInitialized();
    }

    @Override
    public void viewedProduct(String productId) {
        // Creates the list lazily; a product viewed twice is added twice.
        if (this.session.subscriptions == null) {
            this.session.subscriptions = new ArrayList<>();
        }
        this.session.subscriptions.add(productId);
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public void disable() {
        // Calls onFinish on each module in list order. It does not unregister anything from the
        // EventBus.
        for (TrackerListener module : this.modules) {
            module.onFinish();
        }
    }

    @SuppressWarnings({"ConstantConditions", "unused"})
    @Override
    public void registerObserver(NUActionObserver observer) {
        synchronized (observerLock) {
            this.observers.add(observer);
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void unregisterObserver(NUActionObserver observer) {
        synchronized (observerLock) {
            this.observers.remove(observer);
        }
    }

    @SuppressWarnings("unused")
    public final void notifyObservers(NUActionEvent e, Object data) {
        synchronized (observerLock) {
            // Observers are called while the lock is held, over a copy of the list, so an observer
            // may register or unregister from onAction.
            for (NUActionObserver observer : new ArrayList<>(this.observers)) {
                observer.onAction(e, data, true);
            }
        }
    }

    @Override
    public final void handleEvent(InfrastructureEvent infraEvent) {
        switch (infraEvent.getTaskType()) {
            case SESSION_INITIALIZATION: {
                ApiResponse response = this.taskFactory.convertResponse(infraEvent);

                Application app = this.application;
                TrackerState state = this.session;

                @SuppressWarnings("UnnecessaryLocalVariable") String cookie = response.deviceCookie;
                // The cookie is persisted only when the session had none and the response supplies
                // one, such as on a first launch. The in-memory fields below are overwritten in
                // every case.
                if (StringUtil.isEmpty(state.deviceCookie) && !StringUtil.isEmpty(cookie)) {
                    PreferenceStore.putString(app, "device_cookie_key", cookie);
                }
                state.deviceCookie = cookie;
                state.clientInfo.deviceCookie = cookie;

                @SuppressWarnings("UnnecessaryLocalVariable") String sessionId = response.sessionId;
                state.sessionId = sessionId;
                state.clientInfo.sessionId = sessionId;

                this.session.status = InitStatus.INITIALIZED;

                this.session.started = response.started;

                // The push token is fetched asynchronously. A successful result goes to
                // submitRegistrationToken and is dispatched as REGISTER_DEVICE_TOKEN, which leads
                // to the case below.
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                if (!task.isSuccessful()) {
                                    logger.warn("FCM getInstanceId failed", task.getException());
                                    return;
                                }

                                // Get new Instance ID token
                                if(task.getResult() != null) {
                                    String token = task.getResult().getToken();
                                    TrackerManager.this.submitRegistrationToken(token);
                                }
                            }
                        });
                break;
            }
            case TRACK_USER: {
                NUUser user = (NUUser) this.taskFactory.extractResult(infraEvent);
                this.session.setUser(user);
                break;
            }
            case TRACK_USER_VARIABLES: {
                NUUserVariables nuUserVariables = (NUUserVariables) this.taskFactory.extractResult(infraEvent);
                // Merges the variables returned by the server into the current user's variables;
                // existing keys take the returned values.
                this.session.user.getUserVariables().getVariables().putAll(nuUserVariables.getVariables());
                break;
            }
            case REGISTER_DEVICE_TOKEN: {
                // A confirmed token registration is followed by a tracked event and a user
                // variable, and each of these goes out as its own dispatch.
                trackEvent(new NUEventBuilder("android_subscribed").build());

                NUUserVariables userVariables = new NUUserVariables();
                userVariables.addVariable("android_subscribed", "true");
                trackUserVariables(userVariables);

                break;
            }
            case TRACK_PURCHASE: {
                trackEvent(new NUEventBuilder("purchase_completed").build());
                break;
            }
            case APPLICATION_INITIALIZATION: {
                AppInitTask task = (AppInitTask) infraEvent;

                // The session is replaced first, so the dispatcher and every module created below
                // receive the new state.
                this.session = ((AppInitTask.InitResult) task.result).config;

                // The dispatcher already exists, so it is given the new state directly instead of
                // being created again.
                this.getModule(TrackerDispatcher.class).onEvent(this.session);

                if (this.session.config.inAppMessagesEnabled) {
                    // Creation order matters. The cache exists before the handler is registered on
                    // the bus, and the display manager exists before the handler can queue
                    // messages to it.
                    Class[] moduleClasses = {InAppMessageCache.class, InAppMessageDisplayManager.class,
                            ImageLoader.class, InAppMessageHandler.class};
                    List<TrackerListener> createdModules = new ArrayList<>();
                    for (Class moduleClass : moduleClasses) {
                        // createModule has already added each created module to the modules list.
                        // A null result, from a class that could not be instantiated, is skipped
                        // here.
                        TrackerListener module = createModule(moduleClass);
                        if (module != null) {
                            createdModules.add(module);
                        }
                    }
                }

                break;
            }
        }
        // Runs for every task type, including those that have no case in the switch.
        notifyActionObservers(infraEvent);
    }

    @SuppressWarnings("unused")
    @Override
    public final void handleEventFailure(InfrastructureEvent infraEvent) {
        switch (infraEvent.getTaskType()) {
            case APPLICATION_INITIALIZATION: {
                logger.error("NUTracker Initialization exception: " + infraEvent.getResponse().getErrorMessage());
                //In case of any failure on application initialization - drop all cached operations waiting for initialization.
                TrackerDispatcher trackerDispatcher = getModule(TrackerDispatcher.class);
                trackerDispatcher.pendingTasks = null;
                break;
            }
        }
        notifyActionObservers(infraEvent);

    }

    @Override
    public final int getPriority() {
        // The lowest possible int priority, in contrast with the 0 returned by
        // InAppMessageHandler.
        return Integer.MIN_VALUE;
    }

    private void notifyActionObservers(InfrastructureEvent infraEvent) {
        if (this.observers.isEmpty()) {
            return;
        }

        // Only BaseTrackerTask events have a payload to report. Task types without a mapping, such
        // as REGISTER_DEVICE_TOKEN, produce no callback.
        if (infraEvent instanceof BaseTrackerTask) {
            NUActionEvent act = null;
            switch (infraEvent.getTaskType()) {
                case TRACK_USER:
                    act = NUActionEvent.TRACK_USER;
                    break;
                case TRACK_SCREEN:
                    act = NUActionEvent.TRACK_SCREEN;
                    break;
                case TRACK_PURCHASE:
                    act = NUActionEvent.TRACK_PURCHASE;
                    break;
                case TRACK_USER_VARIABLES:
                    act = NUActionEvent.TRACK_USER_VARIABLES;
                    break;
                case TRACK_EVENT:
                    act = NUActionEvent.TRACK_EVENT;
                    break;
                case SESSION_INITIALIZATION:
                    act = NUActionEvent.SESSION_INITIALIZATION;
                    break;
            }
            if (act != null) {
                synchronized (observerLock) {
                    for (NUActionObserver observer : new ArrayList<>(this.observers)) {
                        // Each observer receives the task payload and the response's success flag.
                        observer.onAction(act, ((BaseTrackerTask) infraEvent).getPayload(), infraEvent.getResponse().isSuccess());
                    }
                }
            }
        }
    }

    /**
     * @param clazz target class
     * @param <T>   module type
     * @return module instance
     */
    private synchronized <T extends TrackerListener> T createModule(Class<T> clazz) {
        // Synchronized on the manager. newInstance needs a public no-argument constructor. If
        // onEvent throws, the new instance is still returned but is never added to modules.
        if (clazz == null) {
            return null;
        }
        T module = null;
        try {
            module = clazz.newInstance();
            module.onEvent(this.session);
            modules.add(module);
        } catch (Exception ex) {
            logger.error("NUManager initialization exception:", ex);
        }
        return module;
    }

    /**
     * Method returns the registered module of the given class, or null
     *
     * @param clazz module class
     * @param <T>   module type
     * @return module instance
     */
    public final <T extends TrackerListener> T getModule(Class<T> clazz) {
        for (TrackerListener module : this.modules) {
            // Matching uses exact class equality, so a subclass instance is not returned for its
            // parent class.
            if (module.getClass().equals(clazz)) {
                //noinspection unchecked
                return (T) module;
            }
        }
        return null;
    }

    @Override
    public boolean initialized() {
        return this.initialized;
    }

    @Override
    public void submitRegistrationToken(String token) {
        PushRegistration pushRegistration = new PushRegistration();
        pushRegistration.token = token;
        pushRegistration.provider = PushProvider.GOOGLE;

        this.dispatch(pushRegistration, TaskType.REGISTER_DEVICE_TOKEN);
    }

    @Override
    public void unregisterRegistrationToken() {
        // Unregistration sends no payload.
        this.dispatch(null, TaskType.UNREGISTER_DEVICE_TOKENS);
    }

    @Override
    public NUNotification onFCMPush(Map<String, String> arrived, boolean delivery) {
        try {
            // A map that parses to no notification data produces a null return.
            NUNotificationData data = NotificationParser.parseNotification(arrived);
            if (data == null) {
                return null;
            }

            // Only a delivery of a remote notification tracks its delivered actions and returns a
            // notification with its config and its click and dismiss events. Every other case
            // broadcasts the serialized data to NURemoteMessageBroadcastReceiver and returns null.
            if (delivery && data.getType().equals(NURemoteMessageType.REMOTE_NOTIFICATION)) {
                trackEvents(data.getDeliveredTrackActions());
                NUNotification notification = new NUNotification();
                notification.setAndroidConfig(data.getAndroidConfig());
                notification.setClickedEvents(data.getClickedTrackActions());
                notification.setDismissedEvents(data.getDismissedTrackActions());
                return notification;
            } else {
                Intent intent = new Intent(this.application, NURemoteMessageBroadcastReceiver.class);
                intent.setAction("action_new_rm_msg");
                intent.putExtra("data_message_key", GsonUtils.serializeJSONObject(data));
                this.application.sendBroadcast(intent);
            }
        } catch (Exception e) {
            // Any failure during parsing or handling is logged at debug level and results in null.
            logger.debug(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public void setTotal(double total) {
        // Expects the cart to exist already. The new total is pushed as part of the cart variable.
        this.session.cart.total = total;
        this.pushCart();
    }

    @Override
    public void setDetails(NUPurchaseDetails details) {
        this.session.cart.purchaseDetails = details;
    }

    @Override
    public NUPurchaseDetails getPurchaseDetails() {
        return this.session.cart.purchaseDetails;
    }

    @Override
    public void addOrUpdateItem(NUCartItem item) {
        TrackerState state = this.session;
        if (state.cart == null) {
            state.cart = new Cart();
        }
        Cart cart = state.cart;
        if (cart.items == null) {
            cart.items = new ArrayList<>();
        }
        // A quantity of zero or less removes the item by id. If an equal item already exists, each
        // equal entry takes the new quantity; otherwise the item is appended.
        if (item.getQuantity() <= 0.0) {
            cart.removeItem(item.getId());
        } else if (cart.items.contains(item)) {
            for (NUCartItem existing : cart.items) {
                if (existing.equals(item)) {
                    existing.setQuantity(item.getQuantity());
                }
            }
        } else {
            cart.items.add(item);
        }
        // The cart is saved locally first and then pushed to the server.
        state.saveCart(this.application);
        this.pushCart();
    }

    @Override
    public boolean removeCartItem(String itemId) {
        TrackerState state = this.session;
        boolean removed;
        if (state.cart == null) {
            removed = false;
        } else {
            removed = state.cart.removeItem(itemId);
            if (removed) {
                state.saveCart(this.application);
            }
        }
        // The cart is pushed only when an item was actually removed.
        if (removed) {
            this.pushCart();
        }
        return removed;
    }

    @Override
    public List<NUCartItem> getItems() {
        // Returns null instead of an empty list. A non-null result is a read-only view of the live
        // item list.
        if (this.session.cart == null || this.session.cart.items == null || this.session.cart.items.isEmpty()) {
            return null;
        }
        return Collections.unmodifiableList(this.session.cart.items);
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    @Override
    public void clearCart() {
        this.session.clearCart(this.application);
        this.pushCart();
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    @Override
    public void checkout() {
        Cart cart = this.session.cart;

        // Nothing is sent when the cart is empty or has a zero total. For example, items added
        // without setTotal have a total of 0.0 and produce no purchase.
        if (cart == null || cart.items == null || cart.items.isEmpty() || cart.total == 0.0) {
            return;
        }

        // The purchase is dispatched before the cart is cleared, and the now-empty cart is then
        // pushed.
        dispatch(cart, TaskType.TRACK_PURCHASE);
        this.session.clearCart(this.application);
        this.pushCart();
    }

    private void pushCart() {
        NUUserVariables nuUserVariables = new NUUserVariables();
        // The whole cart travels as one "cart" user variable holding its JSON. Through
        // trackUserVariables it is also stored on the current user.
        nuUserVariables.addVariable("cart", this.session.getCartJson());
        trackUserVariables(nuUserVariables);
    }
}
