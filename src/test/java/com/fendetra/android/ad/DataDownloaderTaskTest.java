package com.fendetra.android.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.fendetra.android.R;
import com.fendetra.android.common.FendetraSign;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * The ad download job (DataDownloaderTask, as IntroActivity starts it) against the ad server stand-in: the feed is
 * fetched, the ad state is set, the images are stored under the feed's version, and fetched again only when the
 * version changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataDownloaderTaskTest {

    private static final byte[] BG = {1, 2, 3, 4};
    private static final byte[] CONFIRM = {5, 6, 7};
    private static final byte[] CLOSE = {8, 9};

    private AdServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        server.start();
        System.setProperty("fendetra.adServer", server.url());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.clearProperty("fendetra.adServer");
        server.stop();
    }

    private void download(String url, String name) throws Exception {
        new DataDownloaderTask(context, url, name).execute().get();
    }

    @Test
    public void downloadsThePopupAdOncePerVersion() throws Exception {
        String name = context.getString(R.string.label_unisign_popup_ad_name);
        server.setPopup("bg.PNG", BG, "confirm_btn.png", CONFIRM, "close_btn.png", CLOSE, "goto:cloud_signature");

        download("https://www.vendor.example/ADBanner/json/popAdNewData.json", name);

        assertEquals("goto:cloud_signature", FendetraSign.Companion.getPopupADMeta().getLinkUrl());
        assertEquals("1", FendetraSign.Companion.getSharedPreferenceData(context, "popupAdInfo", name));
        File folder = new File(context.getFilesDir(), "fendetra/1/" + name);
        assertArrayEquals(BG, Files.readAllBytes(new File(folder, "bg.png").toPath()));
        assertArrayEquals(CONFIRM, Files.readAllBytes(new File(folder, "confirm.png").toPath()));
        assertArrayEquals(CLOSE, Files.readAllBytes(new File(folder, "close.png").toPath()));

        // Same version: the stored images are kept, nothing is fetched again.
        new File(folder, "bg.png").delete();
        download("https://www.vendor.example/ADBanner/json/popAdNewData.json", name);
        assertFalse(new File(folder, "bg.png").exists());

        // A new version is downloaded into its own folder.
        server.setPopup("bg.jpg", CLOSE, "confirm.png", BG, "close.png", CONFIRM, "https://example.org/");
        download("https://www.vendor.example/ADBanner/json/popAdNewData.json", name);
        assertEquals("2", FendetraSign.Companion.getSharedPreferenceData(context, "popupAdInfo", name));
        assertArrayEquals(CLOSE, Files.readAllBytes(new File(context.getFilesDir(), "fendetra/2/" + name + "/bg.jpg").toPath()));
    }

    @Test
    public void storesAPopupImageWhoseNameHasNoExtension() throws Exception {
        String name = context.getString(R.string.label_unisign_popup_ad_name);
        server.setPopup("bg.png", BG, "confirm_btn", CONFIRM, "close.png", CLOSE, "goto:cloud_signature");

        download("https://www.vendor.example/ADBanner/json/popAdNewData.json", name);

        assertEquals("1", FendetraSign.Companion.getSharedPreferenceData(context, "popupAdInfo", name));
        File folder = new File(context.getFilesDir(), "fendetra/1/" + name);
        assertArrayEquals(CONFIRM, Files.readAllBytes(new File(folder, "confirm").toPath()));
        assertArrayEquals(CLOSE, Files.readAllBytes(new File(folder, "close.png").toPath()));
    }

    @Test
    public void fillsTheBannerListAndItsRunTime() throws Exception {
        String name = context.getString(R.string.label_unisign_banner_ad_name);
        server.addBanner("bannerAdData", 3, "cloud.png", BG, "back.png", CONFIRM, "goto:cloud_signature");
        server.setRunTime("bannerAdData", 5000);

        download("https://ads.example/ADBanner/json/bannerAdData.json", name);

        assertEquals(1, FendetraSign.Companion.getBannerADList().size());
        assertEquals(3, FendetraSign.Companion.getBannerADList().get(0).getTag());
        assertEquals(5000, FendetraSign.Companion.getBannerADRunTime());
        File folder = new File(context.getFilesDir(), "fendetra/1/" + name + "/3");
        assertTrue(new File(folder, "cloud.png").exists());
        assertArrayEquals(CONFIRM, Files.readAllBytes(new File(folder, "bg.png").toPath()));
    }
}
