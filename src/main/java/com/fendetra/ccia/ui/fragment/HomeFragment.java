/*
 * Home screen with an included toolbar and banner area, a tab strip and a ViewPager2, driven by
 * the likeyResult data of AdBannerViewModel. onViewCreated logs a "HOME" screen view and creates
 * the countdown timer. It then observes likeyResult and requests data only while that is empty,
 * using the static adBannerList when it is set and otherwise launching mainAdsJob on IO. onResume
 * fires one tick and starts the timer; onPause cancels it.
 */
package com.fendetra.ccia.ui.fragment;

import app.ui.binding.HomeBinding;

import app.history.FragmentLambda;
import app.history.ViewModelFactoryLookup;

import android.os.CountDownTimer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.ViewModelLazy;
import androidx.viewpager2.widget.ViewPager2;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;

import com.fendetra.ccia.R;
import com.fendetra.ccia.model.data.AdInfoList;
import androidx.appcompat.app.ActionBar;
import com.google.android.material.tabs.TabLayout;

import app.callback.CountdownTickTimer;

import app.history.AdInfoObserver;
import app.history.BaseSigningFragment;
import app.history.ViewModelStoreLookup;

import app.fido.util.AppUtils;

import app.auth.AdBannerViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import kotlin.LazyKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class HomeFragment extends BaseSigningFragment {
    /**
     * Set in onCreateView and cleared in onDestroyView; there is no view to reach outside that
     * window.
     */
    public HomeBinding binding;
    public final ViewModelLazy viewModel;
    public CountdownTickTimer timer;

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    public long refreshInterval = 24 * 60 * 60 * 1000L;

    {
        FragmentLambda fragmentLambda = new FragmentLambda(18, this);
        // Unsynchronized lazy (mode NONE), so every read must stay on one thread.
        Lazy lazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new FragmentLambda(19, fragmentLambda));
        KClass kClass = Reflection.getOrCreateKotlinClass(AdBannerViewModel.class);
        ViewModelFactoryLookup ownerLambda = new ViewModelFactoryLookup(16, lazy);
        ViewModelStoreLookup viewModelStoreLookup = new ViewModelStoreLookup(this, lazy, 8);
        // ViewModelLazy builds the view model on its first getValue() call and returns the same
        // instance on later calls.
        this.viewModel = new ViewModelLazy(kClass, ownerLambda, viewModelStoreLookup);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = inflater.inflate(R.layout.fragment_home, container, false);
        int i = R.id.include_toolbar;
        View findChildView = inflate.findViewById(R.id.include_toolbar);
        if (findChildView != null) {
            // The included toolbar view is bound through its own nested binding before the sibling
            // views are looked up.
            HomeBinding.BannerArea bind = HomeBinding.BannerArea.bind(findChildView);
            i = R.id.tabs_home;
            TabLayout tabLayout = (TabLayout) inflate.findViewById(R.id.tabs_home);
            if (tabLayout != null) {
                i = R.id.viewPager2;
                ViewPager2 viewPager2 = (ViewPager2) inflate.findViewById(R.id.viewPager2);
                if (viewPager2 != null) {
                    // Assumes the layout root is a FrameLayout.
                    FrameLayout frameLayout = (FrameLayout) inflate;
                    this.binding = new HomeBinding(frameLayout, bind, tabLayout, viewPager2);
                    return frameLayout;
                }
            }
        }
        // The message names the id that i last held: with include_toolbar and tabs_home found but
        // viewPager2 missing, i equals R.id.viewPager2.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public final void onResume() {
        super.onResume();

        CountdownTickTimer countdownTickTimer = this.timer;
        if (countdownTickTimer != null) {
            // Delivers an immediate tick with the full interval before the countdown starts.
            countdownTickTimer.onTick(this.refreshInterval);
        }
        CountDownTimer countDownTimer = this.timer;
        if (countDownTimer != null) {
            // Restarts from the full interval each time, since onPause cancelled the previous run.
            countDownTimer.start();
        }

    }

    @Override
    public final void onPause() {
        CountDownTimer countDownTimer = this.timer;
        if (countDownTimer != null) {
            // Stopped before the base class pauses, so no tick reaches a paused fragment.
            countDownTimer.cancel();
        }
        super.onPause();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Runs on every view creation, including when the view is rebuilt after being destroyed.
        AppUtils.logScreenView("HOME", this.logTag);
        this.timer = new CountdownTickTimer(this, this.refreshInterval, 5);

        ((AdBannerViewModel) this.viewModel.getValue()).likeyResult.observe(getViewLifecycleOwner(), new AdInfoObserver(1, this));
        // Only an empty likeyResult triggers a load. When the view is recreated, the observer
        // registered above receives the existing value instead.
        if (((AdBannerViewModel) this.viewModel.getValue()).likeyResult.getValue() == null) {
            AdBannerViewModel adBannerViewModel = (AdBannerViewModel) this.viewModel.getValue();
            AdInfoList adInfoList = AdBannerViewModel.adBannerList;
            if (adInfoList != null) {
                // When the static adBannerList is already set, it is pushed into likeyResultSource
                // and no coroutine is started.
                adBannerViewModel.likeyResultSource.setValue(adInfoList);
            } else {
                // Launched in viewModelScope, so the job ends if the view model is cleared.
                BuildersKt.launch(ViewModelKt.getViewModelScope(adBannerViewModel), Dispatchers.getIO().plus(adBannerViewModel.context), CoroutineStart.DEFAULT,
                        adBannerViewModel.mainAdsJob());
            }
        }
    }
}
