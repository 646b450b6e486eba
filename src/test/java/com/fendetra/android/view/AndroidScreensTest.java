package com.fendetra.android.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fendetra.TestCA;
import com.fendetra.android.R;
import com.fendetra.android.ScreenSteps;
import com.fendetra.android.common.FendetraSign;
import com.fendetra.android.util.MsgManager;
import com.fendetra.android.view.custom.NavigationMenuInfo;
import com.fendetra.android.view.custom.NavigationMenuView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import adserver.AdServer;

import start.Start;

/** The android app's screens as the user reaches them: the drawer's routes, the three tiles, and the intro's setup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FendetraSign.class)
public class AndroidScreensTest {

    @Test
    public void drawerFromMainRoutesEachEntryToItsScreen() throws Exception {
        try (Start.Host host = new Start.Host("android")) {
            Activity main = host.run(List.of("wait 3000"));
            assertEquals(MainActivity.class, main.getClass());
            openDrawer(main);
            NavigationMenuView drawer = find(main.getWindow().getDecorView(), NavigationMenuView.class).get(0);

            Map<String, Class<?>> routes = new LinkedHashMap<>();
            routes.put("menu_cert_guide", CertGuideActivity.class);
            routes.put("menu_fido_guide", FidoGuideActivity.class);
            routes.put("menu_kfido_guide", KFidoGuideActivity.class);
            routes.put("menu_cloud_guide", CloudGuideActivity.class);
            routes.put("menu_more_customer_service", CustomerServiceActivity.class);
            routes.put("menu_more_sns_info", SocialActivity.class);
            routes.put("menu_more_open_source_license", LicenseInfoActivity.class);
            routes.put("menu_more_version_info", VersionInfoActivity.class);
            for (Map.Entry<String, Class<?>> route : routes.entrySet()) {
                row(drawer, route.getKey()).performClick();
                Activity shown = open(route.getValue());
                if (shown instanceof VersionInfoActivity) {
                    assertEquals("v2.4.2.3", ((TextView) shown.findViewById(R.id.current_version)).getText().toString());
                }
            }

            // The drawer lists no finger or TrustZone guide; its router still sends those ids to their screens.
            for (String[] id : new String[][] {{"menu_finger_guide", "FingerGuideActivity"}, {"menu_trustzone_guide", "TrustZoneGuideActivity"}}) {
                View tagged = new View(main);
                NavigationMenuInfo info = new NavigationMenuInfo();
                info.setId(id[0]);
                tagged.setTag(info);
                drawer.onMenuActivityChange(tagged);
                assertEquals(id[1], open(Class.forName("com.fendetra.android.view." + id[1])).getClass().getSimpleName());
            }

            // The personal-information policy entry opens the maker's web page, not PersonalPolicyActivity.
            row(drawer, "menu_more_personal_info_policy").performClick();
            Intent policy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, policy.getAction());
            assertTrue(policy.getDataString().startsWith("https://"));
        }
    }

    @Test
    public void tilesOpenTheirMenusAndTheCloudMenuDrawerRoutes() throws Exception {
        // The cloud tile opens the cloud guide (MainActivity.onClick); CloudMenuActivity is reached by no route.
        String[][] tiles = {{"main_btn_cert_menu", "CertMenuActivity"}, {"main_btn_bio_menu", "BioMenuActivity"},
                {"main_btn_cloud_menu", "CloudGuideActivity"}};
        for (String[] tile : tiles) {
            try (Start.Host host = new Start.Host("android")) {
                Activity menu = host.run(List.of("wait 3000", "tap " + tile[0]));
                assertEquals(tile[1], menu.getClass().getSimpleName());
            }
        }
        Activity cloudMenu = Robolectric.buildActivity(CloudMenuActivity.class).setup().get();
        openDrawer(cloudMenu);
        row(cloudMenu.getWindow().getDecorView(), "menu_cloud_guide").performClick();
        open(CloudGuideActivity.class);
    }

    @Test
    public void introSetupMakesTheNpkiFoldersWithTheBundledCertificates() throws Exception {
        try (Start.Host host = new Start.Host("android")) {
            assertEquals(MainActivity.class, host.run(List.of("wait 3000")).getClass());
            Application app = RuntimeEnvironment.getApplication();
            File npki = new File(Environment.getExternalStorageDirectory(), "NPKI");
            assertTrue(npki.isDirectory());
            for (String dir : app.getAssets().list("NPKI")) {
                for (String name : app.getAssets().list("NPKI/" + dir)) {
                    if (!name.equalsIgnoreCase("user")) assertTrue(name, new File(npki, dir + "/" + name).isFile());
                }
            }
            // The bundled root CA and CA are those of the test CA that issues the certificates.
            assertArrayEquals(TestCA.get().rootCert(), Files.readAllBytes(new File(npki, "RootCA/TestRootCA.der").toPath()));
            assertArrayEquals(TestCA.get().caCert(), Files.readAllBytes(new File(npki, "FendeTra/FendeTraTestCA.der").toPath()));
        }
    }

    @Test
    public void introUpdateDialogForANewerVersionOnlyThenMain() throws Exception {
        try (Start.Host host = new Start.Host("android")) {
            host.versions.setVersion("2.4.2.4", "새 버전이 있습니다.");
            assertEquals(IntroActivity.class, host.run(List.of("wait 3000")).getClass());
            assertEquals("새 버전이 있습니다.", dialogText());
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commit_btn).performClick();
            Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("market://details?id=com.fendetra.android", market.getDataString());
        }
        try (Start.Host host = new Start.Host("android")) {
            host.versions.setVersion("2.4.2.3", "");
            assertEquals(MainActivity.class, host.run(List.of("wait 3000")).getClass());
        }
    }

    @Test
    public void introErrorDialogs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // Too little free space: the error dialog, whose button still goes on to the main screen.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 100, 100);
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals("SD카드에 여유 공간이 충분하지 않습니다", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // Storage not mounted: the same error dialog with its own text.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Robolectric.buildActivity(IntroActivity.class).setup();
        assertEquals("SD카드를 인식할 수 없습니다", dialogText());

        // A rooted device: the dialog's button ends the intro.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals("루팅된 단말입니다.", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commit_btn).performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void introAsksAgainWhenAPermissionIsRefused() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(List.of(asked), List.of(shadowOf(intro).getLastRequestedPermission().requestedPermissions));
        intro.onRequestPermissionsResult(1, asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(intro.getString(R.string.message_unisign_agree_to_use_the_permission), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commit_btn).performClick();
        assertEquals(1, shadowOf(intro).getLastRequestedPermission().requestCode);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void introShowsTheVersionErrorWhenTheVersionAnswerIsEmpty() throws Exception {
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", e -> { e.sendResponseHeaders(200, -1); e.close(); });
        empty.start();
        AdServer ads = new AdServer();
        ads.start();
        try {
            System.setProperty("fendetra.adServer", ads.url());
            System.setProperty("fendetra.versionServer", "http://127.0.0.1:" + empty.getAddress().getPort());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            Robolectric.buildActivity(IntroActivity.class).setup();
            assertEquals("버전정보를 확인할 수 없습니다.\n가나다소프트 담당자에게 문의하여 주세요.", dialogText());
        } finally {
            System.clearProperty("fendetra.versionServer");
            System.clearProperty("fendetra.adServer");
            ads.stop();
            empty.stop(0);
        }
    }

    @Test
    public void certListOpenedFromABrowserTakesTheRequestFromItsAddress() throws Exception {
        AdServer ads = ScreenSteps.certScreens();
        try {
            Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("fendetra://cert?requestCode=3&retURL=https://example.com/back"))
                    .setClass(RuntimeEnvironment.getApplication(), CertManageActivity.class)
                    .putExtra("com.android.browser.application_id", "com.android.chrome");
            Robolectric.buildActivity(CertManageActivity.class, open).setup();
            assertEquals(3, MsgManager.Companion.getInstance().getMRequestCode());
            assertEquals("com.android.chrome", MsgManager.Companion.getInstance().getMBrowserTab());
        } finally {
            ScreenSteps.stop(ads);
        }
    }

    /** The toolbar's menu button, then the slide run to its end (the drawer moves as it is drawn). */
    private static void openDrawer(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_menu);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View root = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20 && !drawer.isDrawerOpen(GravityCompat.END); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
    }

    private static String dialogText() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(R.id.dialog_content_msg)).getText().toString();
    }

    /** Follows the activity just started, as the system would, and checks it comes up. */
    private static Activity open(Class<?> expected) {
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started for " + expected.getSimpleName(), started);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(expected.asSubclass(Activity.class), started).setup().get();
        idle();
        assertTrue(expected.getSimpleName() + " closed", !shown.isFinishing());
        return shown;
    }

    private static View row(View root, String menuId) {
        for (View v : find(root, View.class)) {
            if (v.getTag() instanceof NavigationMenuInfo && menuId.equals(((NavigationMenuInfo) v.getTag()).getId())) return v;
        }
        throw new AssertionError("no drawer row " + menuId);
    }

    private static <T> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
