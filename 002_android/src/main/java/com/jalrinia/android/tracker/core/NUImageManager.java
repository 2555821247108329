/*
 * Turns image configurations into decoded bitmaps and keeps the downloaded files in an image
 * folder of the session file cache. Each URL maps to a file named after its hashCode. A file
 * already in the cache is decoded directly; otherwise it is first downloaded synchronously on the
 * calling thread. initialize empties the folder, so cached files do not survive a new initialize.
 */
package com.jalrinia.android.tracker.core;

import android.graphics.Bitmap;

import com.jalrinia.android.infrastructure.http.HttpResult;
import com.jalrinia.android.tracker.NUConstants;
import com.jalrinia.android.tracker.NUFileCache;
import com.jalrinia.android.tracker.NUManager;
import com.jalrinia.android.tracker.core.internal.configuration.ImageConfiguration;
import com.jalrinia.android.tracker.core.internal.model.NUSession;
import com.jalrinia.android.tracker.core.task.ImageDownloadTask;
import com.jalrinia.android.tracker.iam.view.helper.ImageUtility;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Image Downloader and manager
 */
public class NUImageManager implements NUManager {

    private static Logger LOGGER = LoggerFactory.getLogger(NUImageManager.class);
    /**
     * Recreated by getImageCache when it is null or no longer exists on disk.
     */
    private File imageCache;
    private NUFileCache nuFileCache;

    /**
     * Leaves both fields null, so initialize must run before any image is requested.
     */
    public NUImageManager() {

    }

    /**
     * Lets a caller supply the file cache directly instead of taking it from a session.
     */
    public NUImageManager(NUFileCache nuFileCache) {
        this.nuFileCache = nuFileCache;
        this.imageCache = nuFileCache.newFile(NUConstants.IMAGE_DIR, null);
    }

    @Override
    public void initialize(NUSession trackerSession) {
        nuFileCache = trackerSession.getNextUserFileCache();
        this.imageCache = nuFileCache.newFile(NUConstants.IMAGE_DIR, null);
        nuFileCache.emptyFolder(imageCache);
    }

    @Override
    public void disable() {

    }

    public Bitmap createImageBitmap(ImageConfiguration config) {
        File imgFile = getImageFile(config.getUrl());
        // A failed or thrown download gives null, so callers get no bitmap instead of an
        // exception.
        if (imgFile == null) return null;
        return ImageUtility.decodeFile(imgFile, config.getHeight(), config.getWidth(), config.isCenterInside());
    }

    private File getImageFile(String url) {
        // The file name is the decimal hashCode of the URL; for example, the URL "a" has hashCode
        // 97 and maps to the file "97".
        File imageFile = new File(getImageCache(), String.valueOf(url.hashCode()));

        if (nuFileCache.contains(imageFile)) {
            return imageFile;
        } else {
            try {
                ImageDownloadTask imageDownloadRequest = new ImageDownloadTask(imageFile, url);
                // The request runs on the calling thread and blocks it until the HttpResult is
                // returned.
                HttpResult response = imageDownloadRequest.execute();

                // The file is only handed back when the request reports success.
                if (!response.isSuccess()) {
                    return null;
                }
                return imageFile;
            } catch (Exception e) {
                LOGGER.warn("ex:", e);
                return null;
            }
        }
    }

    /**
     * Resolving the folder again here covers a directory removed after initialize.
     */
    File getImageCache() {
        if (imageCache == null || !imageCache.exists()) {
            this.imageCache = nuFileCache.newFile(NUConstants.IMAGE_DIR, null);
        }
        return imageCache;
    }
}
