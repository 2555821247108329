/*
 * Persists two JSON lists on disk through a FileCache: the in-app messages and a list of string
 * identifiers that are used to fetch further messages. Both file locations are resolved under the
 * same cache directory name, either by the constructor that takes a FileCache or when onEvent
 * hands over the tracker state; the no-argument constructor leaves them unset, so onEvent must run
 * before any read or save. Reads go through readFile and turn an empty or missing file into a null
 * list. Saves delete the cached file and then write the serialized collection. Any read, parse or
 * write failure is logged and rethrown as InAppMessageException.
 */
package com.jalrinia.android.tracker.core;

import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.jalrinia.android.tracker.FileCache;
import com.jalrinia.android.tracker.TrackerListener;
import com.jalrinia.android.tracker.core.internal.model.TrackerState;
import com.jalrinia.android.tracker.iam.exception.InAppMessageException;
import com.jalrinia.android.tracker.iam.model.InAppMessage;
import com.jalrinia.android.util.FileUtils;
import com.jalrinia.android.util.GsonUtils;
import com.jalrinia.android.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InAppMessageCache implements TrackerListener {
    /**
     * Package-visible so that InAppMessageHandler can log its own save failures under this class's
     * logger.
     */
    static Logger LOG = LoggerFactory.getLogger(InAppMessageCache.class);

    private FileCache fileCache;

    /**
     * Held only by getMessages, so concurrent reads of the messages file run one at a time; the
     * save methods do not take it.
     */
    final Object messagesLock = new Object();
    private final Object shaLock = new Object();

    private File messagesFile;

    private File shaFile;

    /**
     * TrackerManager.createModule builds the cache through this constructor by reflection and then
     * calls onEvent, which supplies the FileCache.
     */
    public InAppMessageCache() {
    }

    public InAppMessageCache(FileCache fileCache) {
        this.fileCache = fileCache;

        this.resolveFiles();
    }

    @Override
    public final void onEvent(TrackerState trackerState) {
        // Adopts the tracker state's file cache and re-resolves both paths, so any later read or
        // save uses that cache.
        this.fileCache = trackerState.fileCache;

        this.resolveFiles();
    }

    private void resolveFiles() {
        this.messagesFile = this.fileCache.resolve("NUInAppMessages", "iams_json.json");
        this.shaFile      = this.fileCache.resolve("NUInAppMessages", "sha_json.json");
    }

    @Override
    public final void onFinish() {
    }

    /**
     * Scans the list linearly and returns the first message with an equal id. It returns null when
     * the list is null or empty, when nothing matches, or when the read fails; a failed read is
     * logged here and not rethrown.
     */
    public final InAppMessage getMessageById(int messageId) {
        try {
            List<InAppMessage> messages = this.getMessages();

            if (messages == null || messages.isEmpty()) {
                return null;
            }

            for (InAppMessage message : messages) {
                if (message.getId() == messageId) {
                    return message;
                }
            }

        } catch (InAppMessageException e) {
            LOG.warn("Could not fetch inAppMessage #" + messageId, e);
        }

        return null;
    }

    @SuppressWarnings("WeakerAccess")
    @Nullable
    public final List<InAppMessage> getMessages() throws InAppMessageException {
        synchronized (messagesLock) {
            try {
                //noinspection ConstantConditions
                String json = this.readFile(this.getMessagesFile());

                if (StringUtil.isEmpty(json)) {
                    return null;
                }

                // The anonymous TypeToken subclass carries the generic type List<InAppMessage>, so
                // the elements are built as InAppMessage objects and not as untyped values.
                return GsonUtils.deserializeJSONObject(json,
                                new TypeToken<List<InAppMessage>>() {}.getType());

            } catch (Exception e) {
                // Covers both the IOException from reading and any parse failure, and rethrows
                // both as the same checked exception.
                LOG.warn("Could not fetch inAppMessages from app cache:", e);
                throw new InAppMessageException(e);
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    @Nullable
    public final List<String> getShaList() throws InAppMessageException {
        synchronized (shaLock) {
            try {
                //noinspection ConstantConditions
                String json = readFile(this.getShaFile());

                if (StringUtil.isEmpty(json)) {
                    return null;
                }

                return GsonUtils.deserializeJSONObject(json,
                                new TypeToken<List<String>>() {}.getType());

            }catch (Exception e) {
                LOG.warn("Could not fetch sha list from app cache:", e);
                throw new InAppMessageException(e);
            }
        }
    }

    private String readFile(@Nullable File file) throws IOException {
        // The file must exist on disk and must also be reported as cached by the FileCache; if
        // either check fails, the caller receives null, which it treats as an empty list.
        if (file != null && file.exists() && this.fileCache.isCached(file)) {
            return FileUtils.readFromFile(file);
        }
        return null;
    }

    @SuppressWarnings("SameParameterValue") final void saveMessages(Collection<InAppMessage> messages) throws InAppMessageException {
        try {
            File file = this.getMessagesFile();

            // Removes the previous cached copy before writing, so the file always holds the latest
            // full list and never an appended one.
            if (this.fileCache.isCached(file)) {
                this.fileCache.deleteMatching(file);
            }

            FileUtils.writeToFile(file, GsonUtils.serializeJSONObject(messages));

        } catch (Exception e) {
            LOG.warn("Could not persist messages to app cache:", e);
            throw new InAppMessageException(e);
        }
    }

    final void saveShaList(Collection<String> shaList) throws InAppMessageException {
        try {
            File file = this.getShaFile();

            if (this.fileCache.isCached(file)) {
                this.fileCache.deleteMatching(file);
            }

            FileUtils.writeToFile(file, GsonUtils.serializeJSONObject(shaList));

        } catch (Exception e) {
            LOG.warn("Could not persist sha list to app cache:", e);
            throw new InAppMessageException(e);
        }
    }

    private File getMessagesFile() {
        // Re-resolves the path whenever no file has been remembered yet or the remembered file is
        // missing on disk, for example before the first save.
        if (this.messagesFile == null || !this.messagesFile.exists()) {
            this.messagesFile = this.fileCache.resolve("NUInAppMessages", "iams_json.json");
        }
        return this.messagesFile;
    }

    private File getShaFile() {
        if (this.shaFile == null || !this.shaFile.exists()) {
            this.shaFile = this.fileCache.resolve("NUInAppMessages", "sha_json.json");
        }
        return this.shaFile;
    }
}
