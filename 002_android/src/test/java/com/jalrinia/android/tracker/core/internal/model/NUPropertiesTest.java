package com.jalrinia.android.tracker.core.internal.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import ch.qos.logback.classic.Level;

import com.jalrinia.android.exception.NUUncheckedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NUPropertiesTest {

    @Test
    public void readsTheAppsProperties() {
        NUProperties properties = new NUProperties();
        properties.read(RuntimeEnvironment.getApplication());

        assertEquals("test_wid", properties.getWid());
        assertEquals("test_wid", properties.getApiKey());
        assertEquals(Level.DEBUG, properties.getLogLevel());
        assertFalse(properties.isProduction());
    }

    @Test
    public void aMissingFileIsRefused() {
        Context noAssets = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        assertThrows(NUUncheckedException.class, () -> new NUProperties().read(noAssets));
    }
}
