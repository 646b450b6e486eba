/*
 * Shows three buttons inside a ScrollView and routes each click to an activity. The PC connect
 * button opens PcConnectActivity, and the two guide buttons open GuideActivity with GUIDE_TYPE set
 * to 1 or 2. The fragment acts as its own click listener; onViewCreated wires it up after
 * onCreateView has built the binding and logs a "BIO" screen view each time the view is created.
 */
package com.fendetra.ccia.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.fendetra.ccia.R;
import com.fendetra.ccia.ui.activity.GuideActivity;
import com.fendetra.ccia.ui.activity.PcConnectActivity;

import app.callback.PasscodeActivity2;

import app.history.BaseSigningFragment;

import app.ui.binding.FragmentSignbioBinding;
import app.fido.util.AppUtils;

import kotlin.jvm.internal.Intrinsics;

/**
 * PC 연결 화면과 가이드 화면으로 이동하는 버튼을 보여주는 Fragment.
 */
public final class SignBioFragment extends BaseSigningFragment implements View.OnClickListener {
    /**
     * Non-null only between onCreateView and onDestroyView, the window in which onViewCreated
     * reads it.
     */
    public FragmentSignbioBinding binding;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = inflater.inflate(R.layout.fragment_signbio, container, false);
        int i = R.id.buttonPcConnect;
        Button button = (Button) inflate.findViewById(R.id.buttonPcConnect);
        if (button != null) {
            i = R.id.buttonGuide1;
            Button button2 = (Button) inflate.findViewById(R.id.buttonGuide1);
            if (button2 != null) {
                i = R.id.buttonGuide2;
                Button button3 = (Button) inflate.findViewById(R.id.buttonGuide2);
                if (button3 != null) {
                    // The root view must be a ScrollView, or this cast throws ClassCastException.
                    ScrollView scrollView = (ScrollView) inflate;
                    this.binding = new FragmentSignbioBinding(scrollView, button, button2, button3);
                    return scrollView;
                }
            }
        }
        // i is advanced before each lookup, so a missing buttonGuide2 yields the resource name of
        // R.id.buttonGuide2 in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");

        AppUtils.logScreenView("BIO", this.logTag);

        FragmentSignbioBinding fragmentSignbioBinding = this.binding;
        // checkNotNull throws NullPointerException if the binding was never set; onCreateView sets
        // it before this method runs.
        Intrinsics.checkNotNull(fragmentSignbioBinding);
        ((Button) fragmentSignbioBinding.buttonPcConnect).setOnClickListener(this);

        FragmentSignbioBinding fragmentSignbioBinding2 = this.binding;
        Intrinsics.checkNotNull(fragmentSignbioBinding2);
        ((Button) fragmentSignbioBinding2.buttonGuide1).setOnClickListener(this);

        FragmentSignbioBinding fragmentSignbioBinding3 = this.binding;
        Intrinsics.checkNotNull(fragmentSignbioBinding3);
        ((Button) fragmentSignbioBinding3.buttonGuide2).setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Without a dialog host the click is ignored, since the Intent needs a context to name its
        // target class.
        PasscodeActivity2 context = getDialogHost();
        if (context != null) {
            Intent intent = new Intent();
            // One Intent is filled by whichever branch matches the clicked id; GUIDE_TYPE
            // distinguishes the two guide buttons for GuideActivity.
            int id = view.getId();
            if (id == R.id.buttonGuide2) {
                intent.setClass(context, GuideActivity.class);
                intent.putExtra("GUIDE_TYPE", 2);
            } else if (id == R.id.buttonGuide1) {
                intent.setClass(context, GuideActivity.class);
                intent.putExtra("GUIDE_TYPE", 1);
            } else if (id == R.id.buttonPcConnect) {
                intent.setClass(context, PcConnectActivity.class);
            }
            AppUtils.startActivitySafely(context, intent);
        }
    }
}
