package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

/**
 * The views of BannerFragment's layout (fragment_banner): the image shown while no banner is
 * there (indicator) and the banner pager. Read by AdInfoObserver as indicator and pager.
 */
public final class BannerPagerBinding {
    public final FrameLayout root;
    public final ImageView indicator;
    public final ViewPager2 pager;

    public BannerPagerBinding(FrameLayout root, ImageView indicator, ViewPager2 pager) {
        this.root = root;
        this.indicator = indicator;
        this.pager = pager;
    }
}
