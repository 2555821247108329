/*
 * Sets the level of the Logback root logger, which loggers without their own level inherit.
 */
package com.jalrinia.android.tracker;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import org.slf4j.LoggerFactory;

public class NULoggerManager {
    public static void setLogLevel(Level logLevel) {
        Logger root = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        root.setLevel(logLevel);
    }
}
