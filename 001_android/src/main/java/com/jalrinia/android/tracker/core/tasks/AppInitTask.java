/*
 * Runs application-level tracker setup as a task and reports the outcome as an InitResult.
 * initialize sets the root logback level from the loaded config and requires the TrackerManager
 * application and its context. It then registers a connectivity broadcast receiver, stores it in
 * the state and applies network settings. Any exception along the way is caught and returned as a
 * failed result with its message, and the state is attached only on success.
 */
package com.jalrinia.android.tracker.core.tasks;

import android.app.Application;
import android.content.IntentFilter;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.jalrinia.android.exception.NUException;
import com.jalrinia.android.infrastructure.BaseTask;
import com.jalrinia.android.infrastructure.Result;
import com.jalrinia.android.infrastructure.rest.retrofit.RetrofitServiceFactory;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.NUConnectivityChangeReceiver;
import com.jalrinia.android.tracker.core.TrackerManager;
import com.jalrinia.android.tracker.core.internal.model.TrackerState;

import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.LoggerFactory;

public final class AppInitTask extends BaseTask {

    private TrackerState config;

    public AppInitTask(TrackerState config) {
        this.config = config;
    }

    private AppInitTask.InitResult initialize() {
        InitResult result = new InitResult();
        try {
            Application app = TrackerManager.getInstance().application;
            Logger root = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
            // The level is set before the application check, so it takes effect even when
            // initialization then fails.
            root.setLevel(config.config.logLevel);

            if (app == null || app.getApplicationContext() == null) {
                throw new NUException("Please provide a valid application context...");
            }
            NUConnectivityChangeReceiver receiver = new NUConnectivityChangeReceiver();
            // Listens for the CONNECTIVITY_CHANGE broadcast. The receiver is stored in the state
            // right away, so it stays recorded there even if applyConfig then throws.
            app.registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            config.receiver = receiver;

            applyConfig(config);

            result.config = config;
            result.success = true;
        } catch (Exception e) {
            result.success = false;
            result.errorMessage = e.getMessage();
        }
        return result;
    }

    /**
     * Writes static fields of RetrofitServiceFactory: the tracker and AI base URLs, picked as
     * production or dev hosts by the production flag, and the HTTP logging level.
     */
    public static void applyConfig(TrackerState config) {
        RetrofitServiceFactory.trackerBaseUrl = config.config.production ?
                "https://track.tracker.example" : "https://track-dev.tracker.example";
        RetrofitServiceFactory.aiBaseUrl = config.config.production ?
                "https://ai.tracker.example" : "https://ai-dev.tracker.example";

        // Levels other than ALL, DEBUG and INFO fall through to NONE, so the default ERROR, or
        // TRACE, logs no HTTP traffic.
        HttpLoggingInterceptor.Level lvl = HttpLoggingInterceptor.Level.NONE;
        if (config.config.logLevel.equals(Level.ALL)) {
            lvl = HttpLoggingInterceptor.Level.BODY;
        } else if (config.config.logLevel.equals(Level.DEBUG)) {
            lvl = HttpLoggingInterceptor.Level.HEADERS;
        } else if (config.config.logLevel.equals(Level.INFO)) {
            lvl = HttpLoggingInterceptor.Level.BASIC;
        }
        RetrofitServiceFactory.loggingInterceptor.setLevel(lvl);
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.APPLICATION_INITIALIZATION;
    }

    @Override
    public Result run() {
        return initialize();
    }

    /**
     * Inner class, so each result holds a reference to its AppInitTask. success and errorMessage
     * are package-visible while config is public.
     */
    public final class InitResult implements Result {
        boolean success;
        String errorMessage;
        public TrackerState config;

        @Override
        public boolean isSuccess() {
            return success;
        }

        @Override
        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
