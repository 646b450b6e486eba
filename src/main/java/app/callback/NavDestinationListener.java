package app.callback;

import com.fendetra.ccia.ui.activity.MainActivity;
import com.google.android.gms.internal.measurement.D1_2;

import kotlin.jvm.internal.Intrinsics;

import navigation.DestinationChangedListener;
import navigation.NavigationController;
import navigation.NavigationDestination;

public final class NavDestinationListener implements DestinationChangedListener {
    public final MainActivity activity;

    public NavDestinationListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onDestinationChanged(NavigationController controller, NavigationDestination destination) {
        // Reads a static and drops the value; it has no effect.
        int i = MainActivity.NO_FLAG;
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(controller, "<unused var>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        // Destinations that are not listed leave the title as it is.
        switch (destination.id) {
            case 2131296691:
                D1_2 sSupportActionBar = mainActivity.getSupportActionBar();
                // With no support action bar, the title is not changed.
                if (sSupportActionBar != null) {
                    sSupportActionBar.Y(2131951644);
                }
                break;
            case 2131296696:
                D1_2 sSupportActionBar2 = mainActivity.getSupportActionBar();
                if (sSupportActionBar2 != null) {
                    sSupportActionBar2.Y(2131951815);
                }
                break;
            case 2131296697:
                D1_2 sSupportActionBar3 = mainActivity.getSupportActionBar();
                if (sSupportActionBar3 != null) {
                    sSupportActionBar3.Y(2131951817);
                }
                break;
            case 2131296698:
                D1_2 sSupportActionBar4 = mainActivity.getSupportActionBar();
                if (sSupportActionBar4 != null) {
                    sSupportActionBar4.Y(2131951821);
                }
                break;
            default:
                break;
        }
    }
}
