package com.fendetra.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fendetra.android.R;
import com.fendetra.android.cloud.view.CloudIntroActivity;
import com.fendetra.android.common.FendetraSign;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The popup ad: shown from the downloaded popup images; its confirm image follows the ad's link, and the
 * in-app link "goto:cloud_signature" opens the cloud screens. Without downloaded images the popup closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FendetraSign.class)
public class PopupADTest {

    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        server.start();
        System.setProperty("fendetra.adServer", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("fendetra.adServer");
        server.stop();
    }

    @Test
    public void theConfirmImageOfTheCloudAdOpensTheCloudIntro() throws Exception {
        PopupAD empty = Robolectric.buildActivity(PopupAD.class).setup().get();
        assertTrue(empty.isFinishing());

        server.setPopup("bg.png", new byte[]{1}, "confirm.png", new byte[]{2}, "close.png", new byte[]{3},
                "goto:cloud_signature");
        new DataDownloaderTask(RuntimeEnvironment.getApplication(), "https://www.vendor.example/ADBanner/json/popAdNewData.json",
                RuntimeEnvironment.getApplication().getString(R.string.label_unisign_popup_ad_name)).execute().get();

        PopupAD popup = Robolectric.buildActivity(PopupAD.class).setup().get();
        popup.findViewById(R.id.iv_ad_confirm).performClick();
        Intent next = shadowOf(popup).getNextStartedActivity();
        assertEquals(CloudIntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(popup.isFinishing());
    }
}
