/*
 * Drives timed work for six screens, with the kind picking the owner's type: 0 is a PC-connect
 * activity, 1 a banner fragment, 2 to 4 export or import fragments, and any other kind a home
 * fragment. The owner is cast on every callback, so the kind must match the owner's class or a
 * ClassCastException follows. For kinds 0, 2, 3 and 4, each tick writes a label and the owner's
 * timeoutMillis as mm:ss to a timer text. When these run out, the text is set to "0:00" and a
 * restart dialog appears. For kind 1 and the default, each tick advances a ViewPager2 one page
 * with wrap-around, and finishing only cancels the owner's timer.
 */
package app.callback;

import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.fido.util.AppUtils;
import app.ui.binding.HomeBinding;
import app.history.BaseSigningFragment;
import app.history.ExportFinishListener;
import app.history.ExportV1Fragment;
import app.history.ExportV2Fragment;
import app.history.ImportV1Fragment;
import app.history.ResultDialogListener;
import app.history.ResultDialogListenerAlt;

import com.fendetra.ccia.R;
import com.fendetra.ccia.ui.activity.PcConnectActivity;
import com.fendetra.ccia.ui.fragment.BannerFragment;
import com.fendetra.ccia.ui.fragment.HomeFragment;

import app.messaging.token.ActivityBinding;

import app.ui.binding.BannerPagerBinding;
import databinding.CountdownBinding;

import fragment.TimerHost;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class CountdownTickTimer extends CountDownTimer {
    public final int kind;
    public final Object owner;

    // Ticks every three seconds instead of every second.
    public CountdownTickTimer(TimerHost host, long millis, int kind) {
        super(millis, 3000L);
        this.kind = kind;
        this.owner = host;
    }

    /**
     * Ticks once a second. Java picks the overload by static type at compile time: an argument
     * typed as TimerHost gets the three-second constructor, and anything else gets this one.
     */
    public CountdownTickTimer(Object obj, long millis, int kind) {
        super(millis, 1000L);
        this.kind = kind;
        this.owner = obj;
    }

    @Override
    public final void onFinish() {
        switch (this.kind) {
            case 0:
                PcConnectActivity pcConnectActivity = (PcConnectActivity) this.owner;
                // Cancels whatever timer the activity holds in countDownTimer before it touches
                // the view; null means no timer was stored.
                CountDownTimer mTimer = pcConnectActivity.countDownTimer;
                if (mTimer != null) {
                    mTimer.cancel();
                }
                ActivityBinding activityBinding = pcConnectActivity.binding;
                if (activityBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ((TextView) activityBinding.timerText).setText("0:00");
                Integer titleId = Integer.valueOf(R.string.title_certissue);
                Integer messageId = Integer.valueOf(R.string.msg_timeout_restart);
                // PcConnectDialogListener with kind 3 receives the button press of the timeout
                // dialog, which uses the certificate-issue title and the timeout-restart message.
                PcConnectDialogListener listener = new PcConnectDialogListener((PcConnectActivity) this.owner, 3);
                PasscodeActivity2.showResourceDialog((PcConnectActivity) this.owner, titleId, messageId, listener, null, null, 116);
                return;
            case 1:
                // The banner kind only cancels the fragment's timer; the pager stays on the last
                // page it showed.
                CountDownTimer countDownTimer = ((BannerFragment) this.owner).timer;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    return;
                }
                return;
            case 2:
                // Kinds 2, 3 and 4 share one flow: stop the fragment's timer, set the label to
                // "0:00", then show the restart alert with a listener that differs per fragment.
                ExportV1Fragment exportV1Fragment = (ExportV1Fragment) this.owner;
                if (exportV1Fragment.timer != null) {
                    CountDownTimer countDownTimer2 = exportV1Fragment.timer;
                    Intrinsics.checkNotNull(countDownTimer2);
                    countDownTimer2.cancel();
                }
                CountdownBinding timerBinding = exportV1Fragment.binding;
                Intrinsics.checkNotNull(timerBinding);
                timerBinding.timerText.setText("0:00");
                Integer restartTitleId = Integer.valueOf(R.string.restart);
                Integer restartMessageId = Integer.valueOf(2131951960);
                // ResultDialogListener with kind 1 handles the export alert's button for this
                // fragment type.
                ResultDialogListener listener2 = new ResultDialogListener((ExportV1Fragment) this.owner, 1);
                BaseSigningFragment.showAlertByResources((ExportV1Fragment) this.owner, restartTitleId, restartMessageId, listener2, null, 116);
                return;
            case 3:
                ExportV2Fragment exportV2Fragment = (ExportV2Fragment) this.owner;
                if (exportV2Fragment.timer != null) {
                    CountDownTimer countDownTimer3 = exportV2Fragment.timer;
                    Intrinsics.checkNotNull(countDownTimer3);
                    countDownTimer3.cancel();
                }
                CountdownBinding timerBinding2 = exportV2Fragment.binding;
                Intrinsics.checkNotNull(timerBinding2);
                timerBinding2.timerText.setText("0:00");
                Integer restartTitleId2 = Integer.valueOf(R.string.restart);
                Integer restartMessageId2 = Integer.valueOf(2131951960);
                // The ExportV2 fragment gets ExportFinishListener with kind 2 instead of
                // ResultDialogListener.
                ExportFinishListener listener3 = new ExportFinishListener((ExportV2Fragment) this.owner, 2);
                BaseSigningFragment.showAlertByResources((ExportV2Fragment) this.owner, restartTitleId2, restartMessageId2, listener3, null, 116);
                return;
            case 4:
                ImportV1Fragment importV1Fragment = (ImportV1Fragment) this.owner;
                if (importV1Fragment.timer != null) {
                    CountDownTimer countDownTimer4 = importV1Fragment.timer;
                    Intrinsics.checkNotNull(countDownTimer4);
                    countDownTimer4.cancel();
                }
                CountdownBinding timerBinding3 = importV1Fragment.binding;
                Intrinsics.checkNotNull(timerBinding3);
                timerBinding3.timerText.setText("0:00");
                Integer restartTitleId3 = Integer.valueOf(R.string.restart);
                Integer restartMessageId3 = Integer.valueOf(2131951960);
                // The import fragment uses ResultDialogListenerAlt with kind 1 for its alert.
                ResultDialogListenerAlt listener4 = new ResultDialogListenerAlt((ImportV1Fragment) this.owner, 1);
                BaseSigningFragment.showAlertByResources((ImportV1Fragment) this.owner, restartTitleId3, restartMessageId3, listener4, null, 116);
                return;
            default:
                // The home kind mirrors the banner kind: it cancels the fragment's timer and
                // leaves its pager where it is.
                HomeFragment homeFragment = (HomeFragment) this.owner;
                CountDownTimer countDownTimer5 = homeFragment.timer;
                if (countDownTimer5 != null) {
                    countDownTimer5.cancel();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // format holds the mm:ss text built by the countdown cases; the pager cases never set it.
        String format;
        // itemCount stays 0 when a pager has no adapter, so the next-page index then always resets
        // to page 0.
        int itemCount = 0;
        switch (this.kind) {
            case 0:
                PcConnectActivity pcConnectActivity = (PcConnectActivity) this.owner;
                ActivityBinding activityBinding = pcConnectActivity.binding;
                if (activityBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                String timerLabel = pcConnectActivity.getString(R.string.msg_timer);
                // The shown time is the owner's stored timeoutMillis from the previous tick, not
                // millisUntilFinished, formatted with the pattern mm:ss.
                format = AppUtils.formatDate(new Date(pcConnectActivity.timeoutMillis), "mm:ss");
                ((TextView) activityBinding.timerText).setText(timerLabel + ' ' + format);
                long remaining = pcConnectActivity.timeoutMillis;
                // The stored value never ends above the reported remaining time. If it is already
                // lower, it drops by 1000; otherwise it snaps to millisUntilFinished. Example:
                // stored 60000 with tick 59000 gives 59000, and stored 58000 with tick 59000 gives
                // 57000.
                if (remaining < millisUntilFinished) {
                    pcConnectActivity.timeoutMillis = remaining - 1000;
                    return;
                } else {
                    pcConnectActivity.timeoutMillis = millisUntilFinished;
                    return;
                }
            case 1:
                BannerFragment bannerFragment = (BannerFragment) this.owner;
                BannerPagerBinding bannerBinding = bannerFragment.binding;
                Intrinsics.checkNotNull(bannerBinding);
                // The next index wraps at the adapter's size. For example, with 5 items and page 4
                // showing, 4+1=5 is not below 5, so page 0 is shown next.
                int currentItem = ((ViewPager2) bannerBinding.pager).getCurrentItem() + 1;
                BannerPagerBinding bannerBinding2 = bannerFragment.binding;
                Intrinsics.checkNotNull(bannerBinding2);
                RecyclerView.Adapter adapter = ((ViewPager2) bannerBinding2.pager).getAdapter();
                if (adapter != null) {
                    itemCount = adapter.getItemCount();
                }
                if (currentItem >= itemCount) {
                    currentItem = 0;
                }
                BannerPagerBinding bannerBinding3 = bannerFragment.binding;
                Intrinsics.checkNotNull(bannerBinding3);
                ((ViewPager2) bannerBinding3.pager).setCurrentItem(currentItem);
                // refreshInterval follows the same step-down-or-snap rule as timeoutMillis in the
                // countdown cases.
                long bannerInterval = bannerFragment.refreshInterval;
                if (bannerInterval < millisUntilFinished) {
                    bannerFragment.refreshInterval = bannerInterval - 1000;
                    return;
                } else {
                    bannerFragment.refreshInterval = millisUntilFinished;
                    return;
                }
            case 2:
                ExportV1Fragment exportV1Fragment = (ExportV1Fragment) this.owner;
                CountdownBinding timerBinding = exportV1Fragment.binding;
                Intrinsics.checkNotNull(timerBinding);
                // ExportV1, ExportV2 and ImportV1 all use the same msg_timer_export label in front
                // of the time.
                String exportLabel = exportV1Fragment.getString(R.string.msg_timer_export);
                format = AppUtils.formatDate(new Date(exportV1Fragment.timeoutMillis), "mm:ss");
                timerBinding.timerText.setText(exportLabel + ' ' + format);
                long exportTimeout = exportV1Fragment.timeoutMillis;
                if (exportTimeout < millisUntilFinished) {
                    exportV1Fragment.timeoutMillis = exportTimeout - 1000;
                    return;
                } else {
                    exportV1Fragment.timeoutMillis = millisUntilFinished;
                    return;
                }
            case 3:
                ExportV2Fragment exportV2Fragment = (ExportV2Fragment) this.owner;
                CountdownBinding timerBinding2 = exportV2Fragment.binding;
                Intrinsics.checkNotNull(timerBinding2);
                String exportLabel2 = exportV2Fragment.getString(R.string.msg_timer_export);
                format = AppUtils.formatDate(new Date(exportV2Fragment.timeoutMillis), "mm:ss");

                timerBinding2.timerText.setText(exportLabel2 + ' ' + format);
                long exportTimeout2 = exportV2Fragment.timeoutMillis;
                if (exportTimeout2 < millisUntilFinished) {
                    exportV2Fragment.timeoutMillis = exportTimeout2 - 1000;
                    return;
                } else {
                    exportV2Fragment.timeoutMillis = millisUntilFinished;
                    return;
                }
            case 4:
                ImportV1Fragment importV1Fragment = (ImportV1Fragment) this.owner;
                CountdownBinding timerBinding3 = importV1Fragment.binding;
                Intrinsics.checkNotNull(timerBinding3);
                String importLabel = importV1Fragment.getString(R.string.msg_timer_export);
                format = AppUtils.formatDate(new Date(importV1Fragment.timeoutMillis), "mm:ss");

                timerBinding3.timerText.setText(importLabel + ' ' + format);
                long importTimeout = importV1Fragment.timeoutMillis;
                if (importTimeout < millisUntilFinished) {
                    importV1Fragment.timeoutMillis = importTimeout - 1000;
                    return;
                } else {
                    importV1Fragment.timeoutMillis = millisUntilFinished;
                    return;
                }
            default:
                HomeFragment homeFragment = (HomeFragment) this.owner;
                HomeBinding buttonPanelBinding = homeFragment.binding;
                Intrinsics.checkNotNull(buttonPanelBinding);
                // Same wrap-around as the banner case, applied to the home fragment's viewPager.
                int currentItem2 = ((ViewPager2) buttonPanelBinding.viewPager).getCurrentItem() + 1;
                HomeBinding buttonPanelBinding2 = homeFragment.binding;
                Intrinsics.checkNotNull(buttonPanelBinding2);
                RecyclerView.Adapter adapter2 = ((ViewPager2) buttonPanelBinding2.viewPager).getAdapter();
                if (adapter2 != null) {
                    itemCount = adapter2.getItemCount();
                }
                if (currentItem2 >= itemCount) {
                    currentItem2 = 0;
                }
                HomeBinding buttonPanelBinding3 = homeFragment.binding;
                Intrinsics.checkNotNull(buttonPanelBinding3);
                ((ViewPager2) buttonPanelBinding3.viewPager).setCurrentItem(currentItem2);
                long homeInterval = homeFragment.refreshInterval;
                if (homeInterval < millisUntilFinished) {
                    homeFragment.refreshInterval = homeInterval - 1000;
                    return;
                } else {
                    homeFragment.refreshInterval = millisUntilFinished;
                    return;
                }
        }
    }
}
