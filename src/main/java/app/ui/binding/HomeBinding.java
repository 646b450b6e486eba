package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.viewpager2.widget.ViewPager2;

import com.fendetra.ccia.R;
import com.google.android.material.tabs.TabLayout;

/**
 * The views of HomeFragment's layout (fragment_home): the banner area included as include_toolbar
 * (its progress bar shows until the ads arrive), the tab dots and the ad pager. Read by
 * AdInfoObserver as bannerArea.progressBar, tabLayout and viewPager.
 */
public final class HomeBinding {
    public final FrameLayout root;
    public final BannerArea bannerArea;
    public final TabLayout tabLayout;
    public final ViewPager2 viewPager;

    public HomeBinding(FrameLayout root, BannerArea bannerArea, TabLayout tabLayout, ViewPager2 viewPager) {
        this.root = root;
        this.bannerArea = bannerArea;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    /** The included banner area: its root and the progress bar. */
    public static final class BannerArea {
        public final View root;
        public final ProgressBar progressBar;

        public BannerArea(View root, ProgressBar progressBar) {
            this.root = root;
            this.progressBar = progressBar;
        }

        public static BannerArea bind(View view) {
            ProgressBar progressBar = view.findViewById(R.id.progressBar);
            if (progressBar == null) {
                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.progressBar)));
            }
            return new BannerArea(view, progressBar);
        }
    }
}
