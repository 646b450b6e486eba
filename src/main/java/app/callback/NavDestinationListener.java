/*
 * Keeps the main screen's action bar title in step with navigation. On every destination change it
 * maps four destination ids to title string resources and leaves the title untouched for any other
 * destination.
 */
package app.callback;

import com.fendetra.ccia.ui.activity.MainActivity;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;


import kotlin.jvm.internal.Intrinsics;


public final class NavDestinationListener implements NavController.OnDestinationChangedListener {
    public final MainActivity activity;

    public NavDestinationListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
        int i = MainActivity.NO_FLAG;
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(controller, "<unused var>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        // Only the destination id matters; the arguments bundle is never read and the controller
        // is only checked for null. A destination outside these four ids keeps the previous title,
        // so a new screen without a case shows the title of the screen before it.
        switch (destination.getId()) {
            case 2131296691:
                ActionBar sSupportActionBar = mainActivity.getSupportActionBar();
                // With no action bar, for example under a theme without one, the title is simply
                // not set.
                if (sSupportActionBar != null) {
                    sSupportActionBar.setTitle(2131951644);
                }
                break;
            case 2131296696:
                ActionBar sSupportActionBar2 = mainActivity.getSupportActionBar();
                if (sSupportActionBar2 != null) {
                    sSupportActionBar2.setTitle(2131951815);
                }
                break;
            case 2131296697:
                ActionBar sSupportActionBar3 = mainActivity.getSupportActionBar();
                if (sSupportActionBar3 != null) {
                    sSupportActionBar3.setTitle(2131951817);
                }
                break;
            case 2131296698:
                ActionBar sSupportActionBar4 = mainActivity.getSupportActionBar();
                if (sSupportActionBar4 != null) {
                    sSupportActionBar4.setTitle(2131951821);
                }
                break;
            default:
                break;
        }
    }
}
