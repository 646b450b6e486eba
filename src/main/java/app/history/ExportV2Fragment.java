/*
 * Screen that starts the certificate operation logged as EXPORT_V2 with the password taken from
 * its arguments, and shows a countdown while it runs. onCreateView builds the countdown binding.
 * onViewCreated starts the timer, reads CERT_PASSWORD and launches CertInstallCoroutine in the
 * CertViewModel2 scope on the IO dispatcher with a main-looper DispatchHandler. onDestroyView
 * cancels the timer and releases the binding, so both exist only while the view does.
 */
package app.history;

import android.os.CountDownTimer;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.os.Bundle;

import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.ViewModelLazy;

import app.auth.CertInstallCoroutine;
import app.auth.CertViewModel2;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import app.callback.CountdownTickTimer;
import app.callback.DispatchHandler;
import app.callback.PasscodeActivity2;
import databinding.CountdownBinding;
import model.CertOperation;
import app.fido.util.AppUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class ExportV2Fragment extends BaseSigningFragment {
    public CountdownBinding binding;
    /**
     * Reads CERT_PASSWORD from the arguments through CertArgumentLookup index 0. The default lazy
     * mode is synchronized, and the bundle is read only on first access.
     */
    public final Lazy certPasswordLazy;
    public CountdownTickTimer timer;
    /**
     * 300000 ms, or five minutes, used as both the timer length and the first manual tick.
     */
    public long timeoutMillis = 300000;
    public final ViewModelLazy viewModel;

    public ExportV2Fragment() {
        // The owner lazy is unsynchronized (NONE), so it must be read on one thread.
        // ViewModelStoreLookup index 3 is the factory producer passed third to ViewModelLazy, and
        // it falls back to this fragment's factory.
        Lazy ownerLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new FragmentLambda(9, new FragmentLambda(8, this)));
        this.viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(CertViewModel2.class), new ViewModelFactoryLookup(6, ownerLazy), new ViewModelStoreLookup(this, ownerLazy, 3));
        this.certPasswordLazy = LazyKt.lazy(new CertArgumentLookup(this, 0));
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = inflater.inflate(2131492945, container, false);
        // i tracks the ID being checked so the exception names the first missing view. The first
        // TextView is checked but not bound.
        int i = 2131296887;
        if (((TextView) inflate.findViewById(2131296887)) != null) {
            i = 2131296888;
            TextView textView = (TextView) inflate.findViewById(2131296888);
            if (textView != null) {
                i = 2131296889;
                TextView textView2 = (TextView) inflate.findViewById(2131296889);
                if (textView2 != null) {
                    i = 2131296890;
                    TextView textView3 = (TextView) inflate.findViewById(2131296890);
                    if (textView3 != null) {
                        i = 2131296891;
                        TextView textView4 = (TextView) inflate.findViewById(2131296891);
                        if (textView4 != null) {
                            // Throws ClassCastException if the layout root is not a LinearLayout.
                            LinearLayout layout = (LinearLayout) inflate;
                            this.binding = new CountdownBinding(layout, textView, textView2, textView3, textView4);
                            return layout;
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroyView() {
        CountDownTimer countDownTimer = this.timer;
        if (countDownTimer != null) {
            // The timer is cancelled before super tears down the view so no callbacks follow. The
            // binding is nulled last so the old view is not retained.
            countDownTimer.cancel();
        }
        super.onDestroyView();
        this.binding = null;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        this.timer = new CountdownTickTimer((Object) this, this.timeoutMillis, 3);
        showMessage(2131951927);
        CountDownTimer countDownTimer = this.timer;
        if (countDownTimer != null) {
            // The first tick is run directly with the full duration before start(), instead of
            // waiting for the timer's first scheduled tick.
            countDownTimer.onTick(this.timeoutMillis);
        }
        CountDownTimer countDownTimer2 = this.timer;
        if (countDownTimer2 != null) {
            countDownTimer2.start();
        }
        String generateUuid = AppUtils.generateUuid();
        String certPassword = (String) this.certPasswordLazy.getValue();
        // A missing CERT_PASSWORD argument throws NullPointerException here. The timer has already
        // started, but nothing is launched.
        Intrinsics.checkNotNull(certPassword);
        DispatchHandler dispatchHandler = new DispatchHandler(this, Looper.getMainLooper(), 4);
        PasscodeActivity2 dialogHost = getDialogHost();
        if (dialogHost == null) {
            // No PasscodeActivity2 host means no operation is launched.
            return;
        }
        CertViewModel2 certViewModel = (CertViewModel2) this.viewModel.getValue();
        AppUtils.logSelectItem("FUNCTION", CertOperation.EXPORT_V2.getTitle(), "UNISIGN");
        // Runs on the IO dispatcher inside viewModelScope, so it outlives a view recreation but
        // not the ViewModel. Uncaught errors go to exceptionHandler, and a fresh UUID is passed
        // with the password.
        BuildersKt.launch(ViewModelKt.getViewModelScope(certViewModel), Dispatchers.getIO().plus(certViewModel.exceptionHandler), CoroutineStart.DEFAULT, new CertInstallCoroutine(dialogHost, dispatchHandler, null, certViewModel, generateUuid, certPassword));
    }
}
