package com.fendetra.ccia;

import static com.fendetra.ccia.ShownDialog.message;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidkeystore.AndroidKeyStoreProvider;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fendetra.ccia.ui.activity.CustomerActivity;
import com.fendetra.ccia.ui.activity.GuideActivity;
import com.fendetra.ccia.ui.activity.MainActivity;
import com.fendetra.ccia.ui.activity.TermsActivity;
import app.callback.TermsJsBridge;
import com.fendetra.ccia.ui.activity.UserInfoActivity;
import com.fendetra.ccia.ui.activity.VersionActivity;
import com.fendetra.ccia.ui.fragment.HomeFragment;
import com.fendetra.ccia.ui.fragment.SignBioFragment;
import com.fendetra.ccia.ui.fragment.SignCloudFragment;
import com.fendetra.ccia.ui.fragment.SignFendetraFragment;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.seltavel.cloud.AcknowledgeConditionsOfUseReason;

import adserver.AdServer;
import app.auth.AdBannerViewModel;
import app.ui.binding.ListBinding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * ccia's main screen (the launcher): its bottom bar of four tabs over the navigation host, the drawer that the
 * toolbar's button opens, and the screens that the drawer, the cloud client's callbacks and the tabs' guide buttons
 * open. Without the certificate toolkit (hidden strings) the start-up check ends in its exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class MainScreensTest {

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install(); // Robolectric has no AndroidKeyStore: the cloud tab's client keeps its key there
    }

    /** The start: the check's exit dialog over the main screen, whose tabs each show their fragment; OK leaves. */
    @Test
    public void mainShowsItsFourTabsBehindTheExitDialog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(2131952085), message());
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();

        BottomNavigationView bar = activity.findViewById(R.id.bottom_nav);
        assertEquals(4, bar.getMenu().size());
        assertEquals(HomeFragment.class, tab(activity).getClass());
        int[] tabs = {R.id.navigation_sign_fendetra, R.id.navigation_sign_cloud, R.id.navigation_sign_bio, R.id.navigation_home};
        Class<?>[] fragments = {SignFendetraFragment.class, SignCloudFragment.class, SignBioFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            bar.setSelectedItemId(tabs[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(fragments[i], tab(activity).getClass());
            for (int tab : tabs) { // each tab shows its icon and its label, not only the selected one
                View item = bar.findViewById(tab);
                assertNotNull(bar.getMenu().findItem(tab).getIcon());
                assertTrue(item.findViewById(com.google.android.material.R.id.navigation_bar_item_small_label_view).isShown()
                        || item.findViewById(com.google.android.material.R.id.navigation_bar_item_large_label_view).isShown());
            }
            assertEquals(bar.getMenu().findItem(tabs[i]).getTitle(), activity.getSupportActionBar().getTitle());
            if (tabs[i] == R.id.navigation_sign_cloud) {
                // the cloud tab connects its client, whose licence step the stand-in refuses
                assertEquals(activity.getString(R.string.cloud_error_invalid_license), message());
            }
        }

        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** The toolbar's button opens the drawer; its two entries close it and open the version and customer screens. */
    @Test
    public void drawerOpensTheVersionAndCustomerScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) activity.binding.drawerLayout;
        NavigationView nav = activity.findViewById(R.id.nav_view);
        MaterialToolbar toolbar = activity.findViewById(R.id.ccia_toolbar);

        int[] entries = {R.id.nav_version, R.id.nav_customer};
        int[] rows = {R.array.version_title, R.array.customer_center};
        java.util.List<Class<? extends Activity>> screens = java.util.Arrays.asList(VersionActivity.class, CustomerActivity.class);
        Activity screen = null;
        for (int i = 0; i < entries.length; i++) {
            navigationButton(toolbar).performClick();
            frames(drawer);
            assertTrue(drawer.isDrawerOpen(nav));
            nav.getMenu().performIdentifierAction(entries[i], 0);
            frames(drawer);
            assertFalse(drawer.isDrawerOpen(nav));
            screen = startsAndShows(activity, screens.get(i));
            ListBinding list = screen instanceof VersionActivity ? ((VersionActivity) screen).binding : ((CustomerActivity) screen).binding;
            assertEquals(activity.getResources().getStringArray(rows[i]).length, list.recyclerView.getAdapter().getItemCount());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(list.recyclerView.getAdapter().getItemCount(), list.recyclerView.getChildCount()); // each row laid out
        }

        // the customer rows: web page, phone, two mails; each shows what its tap hands on
        RecyclerView customer = ((CustomerActivity) screen).binding.recyclerView;
        String[] schemes = {"http://", "tel:", "", ""};
        assertEquals(schemes.length, customer.getChildCount());
        for (int i = 0; i < schemes.length; i++) {
            View row = customer.getChildAt(i);
            String shown = ((TextView) row.findViewById(2131296868)).getText().toString();
            row.performClick();
            Intent sent = shadowOf(screen).getNextStartedActivity();
            assertEquals(schemes[i] + shown, i < 2 ? sent.getDataString() : sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        }
    }

    /** The cloud client's callbacks on the main screen open the terms (after a confirm for a duplicate) and user info, which hands the person on. */
    @Test
    public void cloudCallbacksOpenTheTermsAndUserInfoScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        String[] agreed = new String[2];
        activity.acknowledgeConditionsOfUse(null, AcknowledgeConditionsOfUseReason.duplicatedUserInfo, (a, b) -> { agreed[0] = (String) a; agreed[1] = (String) b; });
        assertEquals(activity.getString(2131952088), message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TermsActivity terms = (TermsActivity) startsAndShows(activity, TermsActivity.class);
        assertEquals(AcknowledgeConditionsOfUseReason.duplicatedUserInfo, TermsActivity.acknowledgeReason);
        assertEquals("file:///android_asset/cloud_terms.html", shadowOf((android.webkit.WebView) terms.findViewById(2131296930)).getLastLoadedUrl());
        new TermsJsBridge(terms).agree("3", "2"); // the page's agree button
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{"3", "2"}, agreed);
        assertTrue(terms.isFinishing());

        Object[] person = new Object[2];
        activity.acquireUserInfo((name, phone, birthday, autoConnect) -> { person[0] = name; person[1] = phone; });
        UserInfoActivity info = (UserInfoActivity) startsAndShows(activity, UserInfoActivity.class);
        info.findViewById(R.id.btn_connection).performClick(); // no name: the field says so and nothing is sent
        assertEquals(info.getString(R.string.cloud_alert_name_validation), String.valueOf(((TextView) info.findViewById(2131296495)).getError()));
        ((TextView) info.findViewById(2131296495)).setText(" 홍길동 ");
        ((TextView) info.findViewById(2131296497)).setText("01012345678");
        ((TextView) info.findViewById(R.id.birthdayEditText)).setText("1990.01.01");
        info.findViewById(R.id.btn_connection).performClick();
        assertArrayEquals(new Object[]{"홍길동", "01012345678"}, person);
    }

    /** The certificate tab's guide button and the biometric tab's two guide buttons open the guide with its page. */
    @Test
    public void tabGuideButtonsOpenTheGuidePages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView bar = activity.findViewById(R.id.bottom_nav);
        String[] titles = activity.getResources().getStringArray(R.array.ccia_guide_titles);
        String[] pages = activity.getResources().getStringArray(R.array.ccia_guide_pages);

        int[][] buttons = {{R.id.navigation_sign_fendetra, R.id.btn_guide}, {R.id.navigation_sign_bio, R.id.buttonGuide1},
                {R.id.navigation_sign_bio, R.id.buttonGuide2}};
        for (int page = 0; page < buttons.length; page++) {
            bar.setSelectedItemId(buttons[page][0]);
            shadowOf(Looper.getMainLooper()).idle();
            tab(activity).requireView().findViewById(buttons[page][1]).performClick();
            GuideActivity guide = (GuideActivity) startsAndShows(activity, GuideActivity.class);
            assertEquals(page, guide.getIntent().getIntExtra("GUIDE_TYPE", -1));
            assertEquals(titles[page], guide.getSupportActionBar().getTitle());
            assertEquals(pages[page], ((TextView) guide.findViewById(R.id.ccia_guide_text)).getText().toString());
            // the guide runs the device checks themselves, which end in their exit dialog here
            assertEquals(guide.getString(R.string.ccia_integrity_root_unknown), message());
        }
    }

    /** The home tab's carousel: the main feed of the ad server that the setting fendetra.adServer names, one page a banner. */
    @Test
    public void homeCarouselShowsTheAdServersMainFeed() throws Exception {
        AdServer ads = new AdServer();
        ads.start();
        ads.addBanner("mainAdData", 1, "one.png", new byte[] {1}, null, null, "https://example.com/1");
        ads.addBanner("mainAdData", 2, "two.png", new byte[] {2}, null, null, "https://example.com/2");
        System.setProperty("fendetra.adServer", ads.url());
        try {
            HomeFragment home = (HomeFragment) tab(Robolectric.buildActivity(MainActivity.class).setup().get());
            for (int i = 0; i < 100 && home.binding.viewPager.getAdapter() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(20); // the feed is fetched on the IO dispatcher
            }
            assertEquals(2, home.binding.viewPager.getAdapter().getItemCount());
        } finally {
            System.clearProperty("fendetra.adServer");
            AdBannerViewModel.adBannerList = null;
            ads.stop();
        }
    }

    private static Fragment tab(MainActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.navigation_host);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The next screen the main screen started is {@code screen}; it starts itself (up to its own check's dialog). */
    private static Activity startsAndShows(MainActivity activity, Class<? extends Activity> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Robolectric draws no frames: the drawer's slide (computeScroll, run on each frame) is stepped here. */
    private static void frames(DrawerLayout drawer) {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    private static View navigationButton(MaterialToolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        throw new AssertionError("no navigation button");
    }
}
