/*
 * Shows a customer-center list screen. onCreate inflates the layout and checks that the fragment
 * container, app bar and RecyclerView exist. It then installs the toolbar as the action bar with
 * an up arrow and title, and calls runIntegrityChecks. runIntegrityChecks fills the RecyclerView
 * from two string-array resources, so it needs binding set first. Up navigation is routed through
 * the back-press dispatcher.
 */
package com.fendetra.ccia.ui.activity;

import app.list.TitleAdapter;

import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import toolbar.AppBarBinding;

import kotlin.collections.ArraysKt;

import com.fendetra.ccia.R;
import androidx.appcompat.app.ActionBar;
import com.google.android.material.appbar.MaterialToolbar;

import app.ui.binding.ListBinding;

import app.ui.ActivityFidoBinding;

import java.util.List;

import app.callback.PasscodeActivity2;

import app.fido.util.AppUtils;

public final class CustomerActivity extends PasscodeActivity2 {
    public ListBinding binding;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String string = getString(R.string.passcode_mgnt_title);
        // logTag comes from the PasscodeActivity2 base class.
        String tag = this.logTag;
        AppUtils.logScreenView(string, tag);
        View viewInflate = getLayoutInflater().inflate(R.layout.activity_customer, null, false);
        // i2 holds the ID being checked so the final exception names whichever view is missing.
        int i2 = R.id.arrow_annotation;
        if (((FragmentContainerView) viewInflate.findViewById(R.id.arrow_annotation)) != null) {
            i2 = R.id.arrow_bottom;
            View viewFindView = viewInflate.findViewById(R.id.arrow_bottom);
            if (viewFindView != null) {
                AppBarBinding dispatcherBind = AppBarBinding.bind(viewFindView);
                RecyclerView recyclerView = (RecyclerView) viewInflate.findViewById(R.id.recyclerView);
                if (recyclerView != null) {
                    this.binding = new ListBinding((ConstraintLayout) viewInflate, dispatcherBind, recyclerView);
                    setContentView(viewInflate);
                    ListBinding listBinding = this.binding;
                    setSupportActionBar((MaterialToolbar) listBinding.contentBinding.toolbar);
                    ActionBar supportActionBar = getSupportActionBar();
                    // getSupportActionBar is null-checked each time because it can return null.
                    if (supportActionBar != null) {
                        supportActionBar.setDisplayHomeAsUpEnabled(true);
                    }
                    ActionBar supportActionBar2 = getSupportActionBar();
                    if (supportActionBar2 != null) {
                        supportActionBar2.setTitle(R.string.passcode_mgnt_title);
                    }
                    runIntegrityChecks();
                    return;
                }
                // Reached only when recyclerView is missing, so the exception names it.
                i2 = R.id.recyclerView;
            }
        }
        String strConcat = "Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(i2));
        throw new NullPointerException(strConcat);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Returning true marks the up action as handled; the registered back handlers decide what
        // happens next.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    @Override
    public final void runIntegrityChecks() {
        // Both arrays are wrapped as lists backed by the arrays, not copied, and are passed to
        // TitleAdapter as two separate lists along with an ActivityFidoBinding built from this
        // activity.
        String[] stringArray = getResources().getStringArray(R.array.customer_center);
        List list = ArraysKt.asList(stringArray);
        String[] stringArray2 = getResources().getStringArray(R.array.customer_center_phone);
        TitleAdapter titleAdapter = new TitleAdapter(list, ArraysKt.asList(stringArray2), new ActivityFidoBinding(18, this));
        ListBinding listBinding = this.binding;
        // Replaces any adapter already set, so calling this again rebuilds the list from the
        // resources.
        listBinding.recyclerView.setAdapter(titleAdapter);
    }
}
