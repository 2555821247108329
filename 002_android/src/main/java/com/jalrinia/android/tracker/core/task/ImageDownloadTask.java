/*
 * Downloads whatever a URL returns into a given file as an HTTP request task. It sets long
 * timeouts and redirect following on the connection, then streams the response body straight to
 * disk instead of parsing it.
 */
package com.jalrinia.android.tracker.core.task;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.infrastructure.http.HttpRequest;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class ImageDownloadTask extends HttpRequest {

    /**
     * 300 * 1000 milliseconds is 300000, or five minutes, and it is used for both the connect
     * timeout and the read timeout.
     */
    private static final int IMAGE_DOWNLOAD_TIMEOUTS = 300 * 1000;

    private String url;
    private File file;

    public ImageDownloadTask(File file, String url) {
        this.url = url;
        this.file = file;
    }

    @Override
    protected HttpURLConnection prepareConnection(HttpURLConnection connection) {
        connection.setConnectTimeout(IMAGE_DOWNLOAD_TIMEOUTS);
        connection.setReadTimeout(IMAGE_DOWNLOAD_TIMEOUTS);
        connection.setInstanceFollowRedirects(true);
        return connection;
    }

    @Override
    protected Object parseResponse(InputStream responseStream) {
        // FileOutputStream replaces any existing content of the file. Try-with-resources closes
        // the stream whether or not the copy succeeds, and an I/O failure is rethrown unchecked
        // with the original message.
        try (OutputStream os = new FileOutputStream(file)) {
            FileUtils.copyStream(responseStream, os);
            // The result is the written file, so there is no object to return.
            return null;
        } catch (IOException e) {
            throw new NUUncheckedException(e.getMessage(), e);
        }
    }

    @Override
    protected String getUrl() {
        return this.url;
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.IMAGE_DOWNLOAD;
    }
}
