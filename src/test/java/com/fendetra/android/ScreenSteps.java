package com.fendetra.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendetra.android.core.Toolkits;
import com.fendetra.android.util.MsgManager;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import adserver.AdServer;

/** Steps a user takes on the android app's screens, for tests whose work runs on the app's worker threads. */
public final class ScreenSteps {
    private ScreenSteps() {
    }

    /**
     * The state the certificate screens start in: the ad server stand-in for their banners, the permissions allowed,
     * the toolkit past its licence step (test side) and no caller's request. Returns the ad server, for {@link #stop}.
     */
    public static AdServer certScreens() throws Exception {
        AdServer ads = new AdServer(); // the screens' banner feed
        ads.start();
        System.setProperty("fendetra.adServer", ads.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Toolkits.pastLicence();
        MsgManager.Companion.getInstance().initValue();
        return ads;
    }

    public static void stop(AdServer ads) {
        System.clearProperty("fendetra.adServer");
        ads.stop();
    }

    /** Runs the main looper (the worker threads post their results to it) until the condition holds, 20 s at most. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what + " (dialog: " + dialogMessage() + ")");
    }

    /** The message of the dialog on top, or null while none with a message is showing. */
    public static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView msg = d.findViewById(R.id.dialog_content_msg);
        return msg == null ? null : msg.getText().toString();
    }

    /** Waits for a dialog with a message other than the one given and returns its message. */
    public static String waitForDialog(String notThis) throws InterruptedException {
        waitFor("a dialog", () -> dialogMessage() != null && !dialogMessage().equals(notThis));
        return dialogMessage();
    }

    public static void type(Activity a, int id, String text) {
        TextView field = a.findViewById(id);
        field.requestFocus(); // the field typed into has the focus
        field.setText(text);
    }

    /** Taps the first row of the certificate list (a down and an up on it, as the list's touch listener reads). */
    public static void tapFirstCert(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = a.findViewById(R.id.cert_list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        if (row == null) throw new AssertionError("the certificate list is empty");
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
