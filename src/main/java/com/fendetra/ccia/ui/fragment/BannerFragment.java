/*
 * Shows a banner area made of an image view and a ViewPager2, fed by AdBannerViewModel, and runs a
 * countdown timer while the fragment is resumed. onViewCreated creates the timer and observes the
 * view model's loading data. It starts a load only when that data is still empty, using the static
 * adPopupList when it is set and a background coroutine otherwise. onResume and onPause start and
 * cancel the timer.
 */
package com.fendetra.ccia.ui.fragment;

import app.history.FragmentLambda;
import app.history.ViewModelFactoryLookup;
import app.history.BaseSigningFragment;

import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.ViewModelLazy;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.binding.BannerPagerBinding;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;

import com.fendetra.ccia.R;
import com.fendetra.ccia.model.data.AdInfoList;
import android.os.Bundle;

import app.callback.CountdownTickTimer;


import app.history.AdInfoObserver;
import app.history.ViewModelStoreLookup;

import app.auth.AdBannerViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import kotlin.LazyKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class BannerFragment extends BaseSigningFragment {
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    public BannerPagerBinding binding;
    public final ViewModelLazy viewModel;

    public CountdownTickTimer timer;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; used for the timer and for the immediate tick
     * in onResume.
     */
    public long refreshInterval = 24 * 60 * 60 * 1000L;
    {
        FragmentLambda fragmentLambda = new FragmentLambda(4, this);
        // Mode NONE takes no lock, so this lazy must be read from one thread only.
        Lazy lazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new FragmentLambda(5, fragmentLambda));
        KClass kClass = Reflection.getOrCreateKotlinClass(AdBannerViewModel.class);
        this.viewModel = new ViewModelLazy(kClass, new ViewModelFactoryLookup(2, lazy), new ViewModelStoreLookup(this, lazy, 1));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = inflater.inflate(R.layout.fragment_banner, container, false);
        int i = R.id.bannerImageView;
        ImageView imageView = (ImageView) inflate.findViewById(R.id.bannerImageView);
        if (imageView != null) {
            i = R.id.viewPager2;
            ViewPager2 viewPager2 = (ViewPager2) inflate.findViewById(R.id.viewPager2);
            if (viewPager2 != null) {
                // The layout root must be a FrameLayout, or this cast throws ClassCastException.
                FrameLayout frameLayout = (FrameLayout) inflate;
                this.binding = new BannerPagerBinding(frameLayout, imageView, viewPager2);
                Intrinsics.checkNotNullExpressionValue(frameLayout, "getRoot(...)");
                return frameLayout;
            }
        }
        // i is advanced before each lookup, so the message names the first missing view: if
        // bannerImageView is found but viewPager2 is not, i already equals R.id.viewPager2.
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
            // Runs the tick handler once right away with the full interval, before the countdown
            // begins.
            countdownTickTimer.onTick(this.refreshInterval);
        }
        CountDownTimer countDownTimer = this.timer;
        if (countDownTimer != null) {
            // start() counts from the full interval again, because cancel() in onPause keeps no
            // remaining time.
            countDownTimer.start();
        }
    }

    @Override
    public final void onPause() {
        CountDownTimer countDownTimer = this.timer;
        if (countDownTimer != null) {
            // Cancelled before super.onPause so that no tick runs while the fragment is paused.
            countDownTimer.cancel();
        }
        super.onPause();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        this.timer = new CountdownTickTimer(this, this.refreshInterval, 1);

        ((AdBannerViewModel) this.viewModel.getValue()).loading.observe(getViewLifecycleOwner(), new AdInfoObserver(0, this));
        // A load starts only if loading has no value yet, so a recreated view reuses data already
        // held; the observer above still receives that value.
        if (((AdBannerViewModel) this.viewModel.getValue()).loading.getValue() == null) {
            AdBannerViewModel adBannerViewModel = (AdBannerViewModel) this.viewModel.getValue();
            AdInfoList adInfoList = AdBannerViewModel.adPopupList;
            if (adInfoList != null) {
                adBannerViewModel.loadingSource.setValue(adInfoList);
            } else {
                // Launched in viewModelScope, so it is cancelled when the view model is cleared;
                // it runs on IO combined with the view model's own context.
                BuildersKt.launch(ViewModelKt.getViewModelScope(adBannerViewModel), Dispatchers.getIO().plus(adBannerViewModel.context), CoroutineStart.DEFAULT,
                        adBannerViewModel.bannerAdsJob());
            }
        }
    }

}
