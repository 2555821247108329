/*
 * Prepares the tracker for a session as a task that reports success or failure instead of
 * throwing. execute applies the session's log level, checks the engine's application and registers
 * a connectivity receiver on it. It then writes the tracker and AI base URLs and the HTTP logging
 * level into static fields of ServiceGenerator, where other code can read them. On any exception
 * the response carries the exception's message and no session.
 */
package com.jalrinia.android.tracker.core.task;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import ch.qos.logback.classic.Level;

import com.jalrinia.android.exception.NUException;
import com.jalrinia.android.infrastructure.AbstractTask;
import com.jalrinia.android.infrastructure.TaskResponse;
import com.jalrinia.android.infrastructure.rest.retrofit.ServiceGenerator;
import com.jalrinia.android.tracker.NULoggerManager;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.NUConnectivityChangeReceiver;
import com.jalrinia.android.tracker.core.NUEngine;
import com.jalrinia.android.tracker.core.internal.model.NUSession;

import okhttp3.logging.HttpLoggingInterceptor;

public class NUInitializationTask extends AbstractTask<NUInitializationTask.InitializationResponse> {

    private NUSession session;

    public NUInitializationTask(NUSession session) {
        this.session = session;
    }

    @Override
    public InitializationResponse execute() {
        InitializationResponse initializationResponse = new InitializationResponse();
        // Any exception from these steps, such as an invalid application, becomes a failed
        // response with the exception's message rather than propagating. The session is attached
        // only when every step succeeds.
        try {
            Application application = NUEngine.getInstance().getApplication();
            NULoggerManager.setLogLevel(session.getTrackerProperties().getLogLevel());
            // Validation runs before the REST setup, so a rejected application leaves the static
            // base URLs and HTTP log level unchanged, while the log level set just above is
            // already applied.
            validateApplication(application, session);
            setupRestConfiguration(session);
            initializationResponse.setSession(session);
            initializationResponse.setSuccess(true);
        } catch (Exception e) {
            initializationResponse.setSuccess(false);
            initializationResponse.setErrMessage(e.getMessage());
        }
        return initializationResponse;
    }

    /**
     * Writes shared static fields of ServiceGenerator. Because it is public and static, it needs
     * only the session and not a task instance.
     */
    public static void setupRestConfiguration(NUSession session) {

        // A production session picks the production hosts and any other session picks the
        // development hosts. The overrides below apply to each URL on its own, so setting only a
        // tracker URL leaves the AI host at its fixed value.
        ServiceGenerator.TRACKER_BASE_URL = session.getTrackerProperties().isProduction() ? "https://track.tracker.example" : "https://track-dev.tracker.example";
        ServiceGenerator.AI_BASE_URL = session.getTrackerProperties().isProduction() ? "https://ai.tracker.example" : "https://ai-dev.tracker.example";
        // The servers set in nextuser.properties, when present, replace the fixed hosts.
        if (session.getTrackerProperties().getTrackerUrl() != null) ServiceGenerator.TRACKER_BASE_URL = session.getTrackerProperties().getTrackerUrl();
        if (session.getTrackerProperties().getAiUrl() != null) ServiceGenerator.AI_BASE_URL = session.getTrackerProperties().getAiUrl();

        HttpLoggingInterceptor.Level logLevel;

        // Maps the logback level to the amount of HTTP logging: ALL logs bodies, DEBUG logs
        // headers, INFO logs basic request and response lines, and any other level, such as WARN
        // or ERROR, logs nothing.
        if (session.getTrackerProperties().getLogLevel().equals(Level.ALL)) {
            logLevel = HttpLoggingInterceptor.Level.BODY;
        } else if (session.getTrackerProperties().getLogLevel().equals(Level.DEBUG)) {
            logLevel = HttpLoggingInterceptor.Level.HEADERS;
        } else if (session.getTrackerProperties().getLogLevel().equals(Level.INFO)) {
            logLevel = HttpLoggingInterceptor.Level.BASIC;
        } else {
            logLevel = HttpLoggingInterceptor.Level.NONE;
        }
        ServiceGenerator._LOGGER.setLevel(logLevel);
    }

    /**
     * Each call registers a new receiver for connectivity change broadcasts and stores it on the
     * session.
     */
    private void bindApplication(NUSession session, Application application) {
        NUConnectivityChangeReceiver connectivityChangeReceiver = new NUConnectivityChangeReceiver();
        application.registerReceiver(connectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        session.setConnectivityChangeReceiver(connectivityChangeReceiver);
    }

    /**
     * Validates the application instance and registers the connectivity receiver on the session.
     */
    private Application validateApplication(Application application, NUSession session) throws NUException {
        // A null application, or one without an application context, raises NUException, which
        // execute turns into a failed response.
        if (application == null || application.getApplicationContext() == null) {
            throw new NUException("Please provide a valid application context...");
        }

        bindApplication(session, application);

        return application;
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.APPLICATION_INITIALIZATION;
    }

    /**
     * This is a non-static inner class, so each response belongs to an enclosing task. success
     * stays false and session stays null until they are set.
     */
    public class InitializationResponse implements TaskResponse {

        private boolean success;
        private NUSession session;
        private String errMessage;

        @Override
        public boolean isSuccess() {
            return success;
        }

        @Override
        public String getErrorMessage() {
            return errMessage;
        }

        public void setErrMessage(String errMessage) {
            this.errMessage = errMessage;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public NUSession getSession() {
            return session;
        }

        public void setSession(NUSession session) {
            this.session = session;
        }
    }
}
