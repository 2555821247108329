/*
 * These tests check the messages NUProperties.read gives for two bad setups: no
 * nextuser.properties asset at all, and a file that lacks wid. withAssets() writes a temporary
 * APK, a zip with one entry under assets/. It loads that APK into an AssetManager and wraps the
 * application so that only getAssets() returns it.
 */
package com.jalrinia.android.tracker.core.internal.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;

import com.jalrinia.android.exception.NUUncheckedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NUPropertiesTest {

    @Test
    public void refusesAMissingFileOrWid() throws IOException {
        NUUncheckedException noFile = assertThrows(NUUncheckedException.class,
                () -> new NUProperties().read(withAssets(null)));
        assertEquals("Exception occurred on reading properties file:", noFile.getMessage());

        NUUncheckedException noWid = assertThrows(NUUncheckedException.class,
                () -> new NUProperties().read(withAssets("api_key=key\nlog_level=INFO\n")));
        assertEquals("Property *** wid *** missing...", noWid.getMessage());
    }

    /** A context whose assets hold only the given nextuser.properties, or no file at all. */
    private static Context withAssets(String properties) throws IOException {
        File apk = File.createTempFile("assets", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // With no properties the archive still gets one unrelated empty entry, so it holds no
            // nextuser.properties.
            zip.putNextEntry(new ZipEntry(properties == null ? "assets/other.txt" : "assets/nextuser.properties"));
            zip.write(properties == null ? new byte[0] : properties.getBytes());
        }
        // Entries under assets/ in the loaded APK are what this AssetManager serves as the
        // context's assets.
        AssetManager assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
        // Only getAssets() is overridden; every other call goes to the Robolectric application.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }
}
