/*
 * Downloads a URL into a file as an HTTP task. The connection is set up with long timeouts and
 * follows redirects, and the response stream is copied straight into the target file. The parsed
 * result is always null, because the data ends up in the file.
 */
package com.jalrinia.android.tracker.core.tasks;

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

public final class ImageDownloadTask extends HttpRequest {

    private String url;
    private File file;

    public ImageDownloadTask(File file, String url) {
        this.url = url;
        this.file = file;
    }

    @Override
    public HttpURLConnection prepareConnection(HttpURLConnection connection) {
        // Both timeouts are in milliseconds, so 300000 allows five minutes to connect and five
        // minutes for each read.
        connection.setConnectTimeout(300000);
        connection.setReadTimeout(300000);
        connection.setInstanceFollowRedirects(true);
        return connection;
    }

    @Override
    public Object parseResponse(InputStream inputStream) {
        // FileOutputStream creates or truncates the file, and try-with-resources closes it even
        // when copying fails. An IOException surfaces as NUUncheckedException.
        try (OutputStream outputStream = new FileOutputStream(file)) {
            FileUtils.copyStream(inputStream, outputStream);
        } catch (IOException e) {
            throw new NUUncheckedException(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.IMAGE_DOWNLOAD;
    }
}
