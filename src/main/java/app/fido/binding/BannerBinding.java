package app.fido.binding;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.fendetra.ccia.model.data.AdInfoList;
import com.fendetra.ccia.model.data.BannerAdInfo;

import app.fido.util.AppUtils;
import app.list.ItemClickListener;

/**
 * The ad banners' row click, as AdInfoObserver hands it to MixedListAdapter (kind 10 for the
 * BannerFragment pager, 11 for the HomeFragment carousel): the clicked banner's link is opened.
 */
public final class BannerBinding implements ItemClickListener {
    public final AdInfoList adInfoList;
    public final Fragment fragment;
    public final int kind;
    public final boolean flag;

    public BannerBinding(AdInfoList adInfoList, Fragment fragment, int kind, boolean flag) {
        this.adInfoList = adInfoList;
        this.fragment = fragment;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void onItemClick(View view, int position) {
        BannerAdInfo info = adInfoList.getBanner().get(position);
        AppUtils.openUrl(view.getContext(), info.getLinkUrl());
    }
}
