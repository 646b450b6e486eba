package common;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import toolbar.AppBarBinding;

/**
 * View binding of MainActivity's layout (2131492903): the drawer root, the app bar, the bottom
 * navigation bar and the drawer's NavigationView.
 */
public final class ActivityBinding {
    public final DrawerLayout rootView;
    public final AppBarBinding appBar;
    public final BottomNavigationView bottomNav;
    public final DrawerLayout drawerLayout;
    public final NavigationView navView;

    public ActivityBinding(DrawerLayout rootView, AppBarBinding appBar, BottomNavigationView bottomNav, DrawerLayout drawerLayout, NavigationView navView) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.bottomNav = bottomNav;
        this.drawerLayout = drawerLayout;
        this.navView = navView;
    }
}
