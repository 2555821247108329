/*
 * Turns a page cursor into a decoded bitmap, using image files kept in an "NUImages" folder under
 * the file cache and downloading a file when it is not cached. The storage comes from the
 * constructor or from onEvent, and loadBitmap needs one of them to have run first. onEvent also
 * deletes the folder, and getImageFile resolves it again on the next load. Any miss, failed
 * download or exception makes loadBitmap return null.
 */
package com.jalrinia.android.tracker.core;

import android.graphics.Bitmap;

import com.jalrinia.android.tracker.FileCache;
import com.jalrinia.android.tracker.TrackerListener;
import com.jalrinia.android.tracker.core.internal.dto.PageCursor;
import com.jalrinia.android.tracker.core.internal.model.TrackerState;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.tasks.ImageDownloadTask;
import com.jalrinia.android.tracker.iam.view.util.BitmapDecoder;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageLoader implements TrackerListener {
    private static Logger logger = LoggerFactory.getLogger(ImageLoader.class);

    public ImageLoader() {
    }

    public ImageLoader(FileCache storage) {
        this.storage = storage;
        this.imageDir = storage.resolve("NUImages", null);
    }

    private FileCache storage;

    private File imageDir;

    @Override
    public final void onEvent(TrackerState trackerState) {
        storage = trackerState.fileCache;
        imageDir = storage.resolve("NUImages",null);
        // Images from earlier runs are cleared when the tracker starts, so every image is fetched
        // again at least once.
        storage.deleteRecursively(imageDir);
    }

    @Override
    public final void onFinish() {
    }

    /**
     * Returns null when the file is neither cached nor downloaded. Otherwise the file is decoded
     * to the cursor's height and width, with centerInside passed on.
     */
    public final Bitmap loadBitmap(PageCursor pageCursor) {
        final File file = getImageFile(pageCursor.url);
        if (file == null) {
            return null;
        }
        return BitmapDecoder.decode(file, pageCursor.height, pageCursor.width, pageCursor.centerInside);
    }

    private File getImageFile(String url) {
        // Resolves the folder again if it was never set or has been deleted, for example by
        // onEvent.
        if (imageDir == null || !imageDir.exists()) {
            imageDir = storage.resolve("NUImages",null);
        }
        // cached images are stored under the hash of their URL
        File file = new File(imageDir, String.valueOf(url.hashCode()));
        // A cache hit returns at once, with no network call.
        if (storage.isCached(file)) {
            return file;
        }

        try {
            ImageDownloadTask imgDownloadTask = new ImageDownloadTask(file, url);
            final NUCommunicationResponse response = imgDownloadTask.execute();
            // Only a successful response returns the file; an unsuccessful response or any thrown
            // exception gives null.
            if (response.isSuccess()) {
                return file;
            } else {
                return null;
            }
        } catch (Exception e) {
            logger.warn("ex:", e);
            return null;
        }
    }

}
