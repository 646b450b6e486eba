package com.fendetra.android.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.fendetra.android.common.FendetraSign;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The licence-info entry that other apps and web pages call: the answer goes back the way the caller came. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FendetraSign.class)
public class LicenseInfoTest {

    /** A web page's call: the app id is the return URL's scheme, and the (refused) answer goes to that URL. */
    @Test
    public void webCallerGetsTheAnswerOnItsReturnUrl() {
        Intent call = new Intent(Intent.ACTION_VIEW,
                Uri.parse("fendetra://license?requestCode=7&retURL=" + Uri.encode("partnerapp://done?x=1")));
        ActivityController<LicenseInfo> controller = Robolectric.buildActivity(LicenseInfo.class, call).create();

        Intent answer = shadowOf(controller.get()).getNextStartedActivity();
        Uri back = answer.getData();
        assertEquals(Intent.ACTION_VIEW, answer.getAction());
        assertEquals("partnerapp", back.getScheme());
        assertEquals("1", back.getQueryParameter("x"));
        // The toolkit stand-in holds no vendor licence, so the call fails (state 1) and says for which app id.
        assertEquals("1", back.getQueryParameter("resultState"));
        assertTrue(back.getQueryParameter("result"), back.getQueryParameter("result").contains("partnerapp"));
        assertTrue(controller.get().isFinishing());
    }

    /** An app's call (extras, no return URL): the answer is the activity result, with both spellings of the state. */
    @Test
    public void appCallerGetsTheAnswerAsResult() {
        Intent call = new Intent().putExtra("requestCode", 3).putExtra("appkey", "key");
        ActivityController<LicenseInfo> controller = Robolectric.buildActivity(LicenseInfo.class, call).create();

        Intent result = shadowOf(controller.get()).getResultIntent();
        assertEquals(1, result.getIntExtra("resultstate", -9));
        assertEquals(1, result.getIntExtra("resultState", -9));
        assertTrue(controller.get().isFinishing());
    }
}
