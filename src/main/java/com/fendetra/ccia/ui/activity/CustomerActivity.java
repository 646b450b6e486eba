package com.fendetra.ccia.ui.activity;

import app.list.TitleAdapter;

import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import app.fido.binding.Dispatcher;

import collections.ArrayUtils;

import com.fendetra.ccia.R;
import com.google.android.gms.internal.measurement.D1_2;
import com.google.android.gms.internal.measurement.x1_2;
import com.google.android.material.appbar.MaterialToolbar;

import app.ui.binding.ListBinding;

import app.ui.ActivityFidoBinding;

import java.util.List;

import app.callback.PasscodeActivity2;

import app.fido.util.AppUtils;

/**
 * Lists customer-centre entries together with their phone numbers.
 */
public final class CustomerActivity extends PasscodeActivity2 {
    public ListBinding binding;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppUtils appUtils = AppUtils.INSTANCE;
        String string = getString(R.string.passcode_mgnt_title);
        String tag = this.mTAG;
        AppUtils.logScreenView(string, tag);
        View viewInflate = getLayoutInflater().inflate(R.layout.activity_customer, null, false);
        // i2 tracks the id being checked so the exception below names the missing view.
        int i2 = R.id.arrow_annotation;
        if (((FragmentContainerView) x1_2.j(viewInflate, R.id.arrow_annotation)) != null) {
            i2 = R.id.arrow_bottom;
            View viewFindView = x1_2.j(viewInflate, R.id.arrow_bottom);
            if (viewFindView != null) {
                Dispatcher dispatcherBind = Dispatcher.bind(viewFindView);
                // i2 is updated for recyclerView only after this lookup fails, at the line below
                // the block.
                RecyclerView recyclerView = (RecyclerView) x1_2.j(viewInflate, R.id.recyclerView);
                if (recyclerView != null) {
                    this.binding = new ListBinding((ConstraintLayout) viewInflate, dispatcherBind, recyclerView);
                    setContentView(viewInflate);
                    ListBinding listBinding = this.binding;
                    setSupportActionBar((MaterialToolbar) listBinding.contentBinding.target);
                    D1_2 supportActionBar = getSupportActionBar();
                    if (supportActionBar != null) {
                        supportActionBar.Q(true);
                    }
                    D1_2 supportActionBar2 = getSupportActionBar();
                    if (supportActionBar2 != null) {
                        supportActionBar2.Y(R.string.passcode_mgnt_title);
                    }
                    // Must run after binding is assigned, because it sets the adapter on
                    // binding.recyclerView.
                    runIntegrityChecks();
                    return;
                }
                i2 = R.id.recyclerView;
            }
        }
        String strConcat = "Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(i2));
        throw new NullPointerException(strConcat);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation goes through the back dispatcher, so it gets the same handling as system
        // back.
        getOnBackPressedDispatcher().dispatch();
        return true;
    }

    @Override
    public final void runIntegrityChecks() {
        // Names and phone numbers come from two separate resource arrays, passed side by side to
        // TitleAdapter. Keep both arrays in the same order.
        String[] stringArray = getResources().getStringArray(R.array.customer_center);
        List list = ArrayUtils.asList(stringArray);
        String[] stringArray2 = getResources().getStringArray(R.array.customer_center_phone);
        TitleAdapter titleAdapter = new TitleAdapter(list, ArrayUtils.asList(stringArray2), new ActivityFidoBinding(18, this));
        ListBinding listBinding = this.binding;
        listBinding.recyclerView.setAdapter(titleAdapter);
    }
}
