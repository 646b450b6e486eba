package com.fendetra.ccia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.fido.log.Logger;
import app.fido.log.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ccia start: MainApplication opens the app-named preferences and turns logging off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class MainApplicationTest {
    @Test
    public void startOpensTheAppPreferencesWithLoggingOff() {
        Context app = RuntimeEnvironment.getApplication();
        String name = app.getString(R.string.app_name);
        assertEquals(name, Logger.tag);
        assertFalse(Logger.enabled);

        // The cloud flag is written as a boolean and read back as text, as MainActivity and
        // UniSignActivity do.
        PreferenceStore.putBoolean("CLOUD_CONNECTED", true);
        assertTrue(Boolean.parseBoolean(PreferenceStore.getString("CLOUD_CONNECTED", "false")));
        assertEquals("true", app.getSharedPreferences(name, Context.MODE_PRIVATE).getString("CLOUD_CONNECTED", null));
    }
}
