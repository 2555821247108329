/*
 * Uses the Robolectric application's cache through NUFileCache. The first test checks that
 * emptying and deleting a file in the NUInAppMessages folder leaves a same-named file at the cache
 * root untouched. The second has eight threads cache sixteen messages with distinct ids into one
 * NUIAMCacheManager. It expects all sixteen back, so concurrent writes must not overwrite each
 * other.
 */
package com.jalrinia.android.tracker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrinia.android.tracker.NUFileCache;
import com.jalrinia.android.tracker.iam.model.InAppMessage;
import com.jalrinia.android.util.FileUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The files that keep in-app messages, in their folder of the library's cache. */
@RunWith(RobolectricTestRunner.class)
public class InAppMessageCacheTest {

    private final NUFileCache files = new NUFileCache(RuntimeEnvironment.getApplication());

    @Test
    public void aFileInACacheFolderIsEmptiedAndDeletedThereAlone() throws Exception {
        File inFolder = files.newFile("NUInAppMessages", "iams_json.json");
        File inRoot = files.newFile(null, "iams_json.json");
        FileUtils.writeToFile(inFolder, "[1]");
        FileUtils.writeToFile(inRoot, "[2]");

        files.emptyFile(inFolder);
        assertEquals(0, inFolder.length());
        // readFromFile returns the content with a trailing newline, so "[2]" reads back as
        // "[2]\n".
        assertEquals("[2]\n", FileUtils.readFromFile(inRoot));

        files.deleteFile(inFolder);
        assertFalse(inFolder.exists());
        assertTrue(inRoot.exists());
    }

    @Test
    public void messagesCachedAtOnceFromSeveralThreadsAreAllKept() throws Exception {
        NUIAMCacheManager cache = new NUIAMCacheManager(files);
        ExecutorService threads = Executors.newFixedThreadPool(8);
        for (int id = 1; id <= 16; id++) {
            InAppMessage message = new InAppMessage();
            message.setId(id);
            threads.submit(() -> cache.cacheInAppMessage(message));
        }
        threads.shutdown();
        // Waits up to 10 seconds for all sixteen submissions; false would mean some were still
        // running.
        assertTrue(threads.awaitTermination(10, TimeUnit.SECONDS));

        assertEquals(16, cache.fetchInAppMessages().size());
    }
}
