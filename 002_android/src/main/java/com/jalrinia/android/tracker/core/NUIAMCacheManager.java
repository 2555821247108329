/*
 * Keeps two JSON lists in the session's file cache: in-app messages and sha strings, each in its
 * own file in the same cache folder and each guarded by its own lock. Every change reads the whole
 * list, edits it in memory and rewrites the file by deleting it and writing it again. The cache
 * has to be supplied through the cache constructor or initialize before the file methods run. Read
 * and parse failures come out of the fetch methods as NUInAppMsgException; the public update
 * methods log and swallow them.
 */
package com.jalrinia.android.tracker.core;

import com.google.gson.reflect.TypeToken;
import com.jalrinia.android.tracker.NUConstants;
import com.jalrinia.android.tracker.NUFileCache;
import com.jalrinia.android.tracker.NUManager;
import com.jalrinia.android.tracker.core.internal.model.NUSession;
import com.jalrinia.android.tracker.iam.exception.NUInAppMsgException;
import com.jalrinia.android.tracker.iam.model.InAppMessage;
import com.jalrinia.android.util.FileUtils;
import com.jalrinia.android.util.GsonUtils;
import com.jalrinia.android.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NUIAMCacheManager implements NUManager {

    private static Logger LOGGER = LoggerFactory.getLogger(NUIAMCacheManager.class);

    /**
     * Source of file handles; the no-argument constructor leaves it null until initialize runs.
     */
    private NUFileCache nuCache;

    private File inAppMsgJsonFile;
    private File inAppMsgShaFile;

    /**
     * Messages and shas have separate locks, so work on one file never waits for work on the
     * other.
     */
    private final Object IAM_MUTEX = new Object();
    private final Object IAM_SHA_MUTEX = new Object();

    /**
     * Used when the manager is created reflectively; initialize then supplies the cache.
     */
    public NUIAMCacheManager() {
    }

    public NUIAMCacheManager(NUFileCache nuCache) {
        this.nuCache = nuCache;
        initFiles();
    }

    public void initialize(NUSession trackerSession) {
        this.nuCache = trackerSession.getNextUserFileCache();
        initFiles();
    }

    private void initFiles() {
        inAppMsgJsonFile = nuCache.newFile(NUConstants.IAMS_CACHE_FOLDER, NUConstants.IAMS_CACHE_KEY);
        inAppMsgShaFile = nuCache.newFile(NUConstants.IAMS_CACHE_FOLDER, NUConstants.IAMS_SHA_CACHE_KEY);
    }

    public void disable() {
        // nothing to do here
    }

    /**
     * Linear search by id over a fresh read of the file; returns null when the id is absent, the
     * cache is empty, or reading failed.
     */
    public InAppMessage fetchMessage(int iamId) {
        try {
            List<InAppMessage> messages = fetchInAppMessages();
            if (messages != null && !messages.isEmpty()) {
                for (InAppMessage nextMessage : messages) {
                    if (nextMessage.getId() == iamId) {
                        return nextMessage;
                    }
                }
            }
        } catch (NUInAppMsgException e) {
            LOGGER.warn("Could not fetch inAppMessage #" + iamId, e);
        }
        return null;
    }

    public void clearAllInAppMessages() {
        synchronized (IAM_MUTEX) {
            try {
                // Only the message file is emptied; the sha list is left as it was.
                nuCache.emptyFile(getInAppMsgJsonFile());
            } catch (Exception e) {
                LOGGER.warn("Could not delete inAppMessages file...", e);
            }
        }
    }

    public void cacheInAppMessages(List<InAppMessage> messages) {
        try {
            List<InAppMessage> localMessages = fetchInAppMessages();
            if (localMessages != null) {
                // merge the locally cached messages with the new ones
                HashSet<InAppMessage> persistMessages = new HashSet<InAppMessage>();
                persistMessages.addAll(localMessages);
                persistMessages.addAll(messages);
                cacheMessages(persistMessages);
            } else {
                cacheMessages(messages);
            }
        } catch (NUInAppMsgException e) {
            LOGGER.warn("Could not persist inAppMessages:", e);
        }
    }

    public void cacheInAppMessage(InAppMessage message) {
        synchronized (IAM_MUTEX) {
            try {
                List<InAppMessage> messages = fetchInAppMessages();
                if (messages == null) {
                    messages = new ArrayList<InAppMessage>();
                }
                // Removing first and then appending replaces an equal message with the new one and
                // moves it to the end. The lock is held across the read and the write, and
                // fetchInAppMessages re-enters it.
                if (messages.contains(message)) {
                    messages.remove(message);
                }
                messages.add(message);
                cacheMessages(messages);
            } catch (NUInAppMsgException e) {
                LOGGER.warn("Could not persist inAppMessage:", e);
            }
        }
    }

    public void updateInAppMessage(InAppMessage message, boolean remove) {
        try {
            List<InAppMessage> messages = fetchInAppMessages();
            // A message not in the cache is ignored and nothing is written; otherwise its old copy
            // is dropped and, unless remove is true, the new one is appended.
            if (messages != null && messages.contains(message)) {
                messages.remove(message);
                if (!remove) {
                    messages.add(message);
                }
                cacheMessages(messages);
            }
        } catch (NUInAppMsgException e) {
            LOGGER.warn("Could not update inAppMessage #" + message.getId(), e);
        }
    }

    public List<InAppMessage> fetchInAppMessages() throws NUInAppMsgException {

        synchronized (IAM_MUTEX) {
            try {
                String iamJson = readFile(getInAppMsgJsonFile());
                // A missing or empty file reads as null, not as an empty list, so every caller
                // checks for null.
                if (StringUtil.isEmpty(iamJson)) {
                    return null;
                }
                return GsonUtils.deserializeJSONObject(iamJson, new TypeToken<List<InAppMessage>>() {
                }.getType());
            } catch (Exception e) {
                LOGGER.warn("Could not fetch inAppMessages from app cache:", e);
                throw new NUInAppMsgException(e);
            }
        }
    }

    public void addNewSha(String sha) {
        synchronized (IAM_SHA_MUTEX) {
            try {
                List<String> shaList = fetchShaList();
                if (shaList == null) {
                    shaList = new ArrayList<String>();
                }
                // Duplicates are not checked, so the same sha can be stored more than once.
                shaList.add(sha);
                cacheShaList(shaList);
            } catch (NUInAppMsgException e) {
                LOGGER.warn("Could not add new sha to app cache:", e);
            }
        }
    }

    public void removeSha(String sha){

        synchronized (IAM_SHA_MUTEX) {
            try {
                List<String> shaList = fetchShaList();
                if (shaList != null && !shaList.isEmpty()) {
                    // Removes only the first equal entry; the list is written back even when
                    // nothing was removed.
                    shaList.remove(sha);
                }
                cacheShaList(shaList);
            } catch (NUInAppMsgException e) {
                LOGGER.warn("Could not add new sha to app cache:", e);
            }
        }
    }

    public List<String> fetchShaList() throws NUInAppMsgException {
        synchronized (IAM_SHA_MUTEX) {
            try {
                String shaJson = readFile(getInAppMsgShaFile());
                if (StringUtil.isEmpty(shaJson)) {
                    return null;
                }
                return GsonUtils.deserializeJSONObject(shaJson, new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                LOGGER.warn("Could not fetch sha list from app cache:", e);
                throw new NUInAppMsgException(e);
            }
        }
    }

    public void onInAppMsgDismissed(InAppMessage message) {
        synchronized (IAM_MUTEX) {
            if (message == null) {
                return;
            }

            // Changes the passed message itself. A display limit of 3 becomes 2 and the message is
            // stored again; a limit of 1 becomes 0 and the message is removed from the cache.
            message.setDisplayLimit(message.getDisplayLimit() - 1);
            boolean remove = message.getDisplayLimit() <= 0;
            updateInAppMessage(message, remove);
        }
    }

    private String readFile(File file) throws IOException {
        // Returns null unless the file exists on disk and the cache also lists it.
        if (file != null && file.exists() && nuCache.contains(file)) {
            return FileUtils.readFromFile(file);
        }
        return null;
    }

    // caches the message list locally
    private void cacheMessages(Collection<InAppMessage> messages) throws NUInAppMsgException {
        try {
            File iamFile = getInAppMsgJsonFile();
            // The old file is deleted through the cache, then the full list is written again.
            if (nuCache.contains(iamFile)) {
                nuCache.deleteFile(iamFile);
            }
            String iamJson = GsonUtils.serializeJSONObject(messages);
            FileUtils.writeToFile(iamFile, iamJson);
        } catch (Exception e) {
            LOGGER.warn("Could not persist messages to app cache:", e);
            throw new NUInAppMsgException(e);
        }
    }

    // caches the sha list locally
    private void cacheShaList(Collection<String> shaList) throws NUInAppMsgException {
        try {
            File shaFile = getInAppMsgShaFile();
            if (nuCache.contains(shaFile)) {
                nuCache.deleteFile(shaFile);
            }
            String shaJson = GsonUtils.serializeJSONObject(shaList);
            FileUtils.writeToFile(shaFile, shaJson);
        } catch (Exception e) {
            LOGGER.warn("Could not persist sha list to app cache:", e);
            throw new NUInAppMsgException(e);
        }
    }

    private File getInAppMsgJsonFile() {
        // Asks the cache for a new handle when the file no longer exists, so the next read or
        // write uses a handle from the cache.
        if (inAppMsgJsonFile == null || !inAppMsgJsonFile.exists()) {
            inAppMsgJsonFile = nuCache.newFile(NUConstants.IAMS_CACHE_FOLDER, NUConstants.IAMS_CACHE_KEY);
        }
        return inAppMsgJsonFile;
    }

    private File getInAppMsgShaFile() {
        if (inAppMsgShaFile == null || !inAppMsgShaFile.exists()) {
            inAppMsgShaFile = nuCache.newFile(NUConstants.IAMS_CACHE_FOLDER, NUConstants.IAMS_SHA_CACHE_KEY);
        }
        return inAppMsgShaFile;
    }
}
