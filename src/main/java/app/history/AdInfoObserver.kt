/*
 * Turns an ad-list update into banner UI for one of two fragment types, picked by kind. The list
 * passed to onChanged is not used. Each branch reads the current value from the owner's
 * AdBannerViewModel: loading for kind 0, likeyResult otherwise. It then either shows a progress
 * indicator or installs a new MixedListAdapter on the pager. Nothing changes while that value is
 * null.
 */
package app.history

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.auth.AdBannerViewModel
import app.fido.binding.BannerBinding
import app.list.MixedListAdapter
import com.fendetra.ccia.model.data.AdInfoList
import com.fendetra.ccia.ui.fragment.BannerFragment
import com.fendetra.ccia.ui.fragment.HomeFragment
import com.google.android.material.tabs.TabLayoutMediator

// kind 0 observes for a BannerFragment, any other kind for a HomeFragment
class AdInfoObserver (val kind: Int, val owner: Fragment) : Observer<AdInfoList> {
    /**
     * The cast on owner must match kind. Kind 0 with an owner that is not a BannerFragment, or any
     * other kind with an owner that is not a HomeFragment, throws ClassCastException.
     */
    override fun onChanged(list: AdInfoList) {
        when (kind) {
            0 -> {
                (owner as BannerFragment).let { fragment ->
                    val viewModel = fragment.viewModel.value as AdBannerViewModel
                    if (viewModel.loading.value != null) {
                        val adInfoList = viewModel.loading.value as AdInfoList

                        // A null or empty banner list keeps the indicator showing and hides the
                        // pager, so the user sees loading rather than a blank pager.
                        if (adInfoList.banner == null || adInfoList.banner.isEmpty()) {
                            fragment.binding.indicator.visibility = View.VISIBLE
                            fragment.binding.pager.visibility = View.GONE
                        } else {
                            // Each non-empty update builds a fresh adapter and replaces the
                            // pager's previous one. BannerBinding receives 10 here and 11 in the
                            // HomeFragment branch.
                            val adapter = MixedListAdapter(
                                adInfoList.banner,
                                BannerBinding(adInfoList, fragment, 10, false)
                            )
                            fragment.binding.pager.adapter = adapter
                            fragment.binding.pager.visibility = View.VISIBLE
                            fragment.binding.indicator.visibility = View.GONE
                        }
                    }
                }
            }

            else -> {
                (owner as HomeFragment).let { fragment ->
                    val viewModel = fragment.viewModel.value as AdBannerViewModel
                    if (viewModel.likeyResult.value != null) {
                        val adInfoList = viewModel.likeyResult.value as AdInfoList
                        if (adInfoList.banner == null || adInfoList.banner.isEmpty()) {
                            fragment.binding.bannerArea.progressBar.visibility = View.VISIBLE
                            fragment.binding.viewPager.visibility = View.GONE
                        }
                        else {
                            fragment.binding.viewPager.adapter = MixedListAdapter(
                                adInfoList.banner,
                                BannerBinding(adInfoList, fragment, 11, false)
                            )

                            // A new mediator is created and attached on every non-empty update.
                            // Its empty strategy leaves each tab without text or icon.
                            TabLayoutMediator(
                                fragment.binding.tabLayout,
                                fragment.binding.viewPager,
                                TabLayoutMediator.TabConfigurationStrategy { _, _ -> })
                                .attach()

                            // The list is non-empty here, so this hides the tab row only when
                            // there is exactly one banner. This branch never sets the row back to
                            // VISIBLE.
                            if (adInfoList.banner.size <= 1)
                                fragment.binding.tabLayout.visibility = View.GONE

                            fragment.binding.viewPager.visibility = View.VISIBLE
                            fragment.binding.bannerArea.progressBar.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }
}
