/*
 * Screen that starts the certificate operation logged as EXPORT_V1 and shows a countdown while it
 * runs. onCreateView inflates the countdown layout into a binding. onViewCreated starts the timer
 * and launches CertIssueCoroutine in the CertViewModel2 scope on the IO dispatcher, passing it a
 * DispatchHandler bound to the main looper. onDestroyView cancels the timer and drops the binding,
 * so both are only valid between onViewCreated and onDestroyView.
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

import app.auth.CertIssueCoroutine;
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

public final class ExportV1Fragment extends BaseSigningFragment {
    public CountdownBinding binding;
    public CountdownTickTimer timer;
    /**
     * Countdown length in milliseconds: 300000 ms is five minutes. It sets both the timer length
     * and the first tick that is run by hand.
     */
    public long timeoutMillis = 300000;
    public final ViewModelLazy viewModel;

    public ExportV1Fragment() {
        // Mode NONE leaves the owner lazy unsynchronized, so it has to be read from one thread. In
        // ViewModelLazy the second argument produces the store and the third produces the factory.
        // Here that is ViewModelStoreLookup with index 2, which falls back to this fragment's
        // default factory.
        Lazy ownerLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new FragmentLambda(7, new FragmentLambda(6, this)));
        this.viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(CertViewModel2.class), new ViewModelFactoryLookup(4, ownerLazy), new ViewModelStoreLookup(this, ownerLazy, 2));
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = inflater.inflate(2131492944, container, false);
        // i always holds the ID being checked, so the exception below names the first view found
        // missing. The first TextView is only checked for presence and is not kept in the binding.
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
                            // The layout root must be a LinearLayout, or this cast throws
                            // ClassCastException.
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
            // Cancelling before the view is torn down stops further timer callbacks. The binding
            // is cleared afterwards so the destroyed view hierarchy is not held.
            countDownTimer.cancel();
        }
        super.onDestroyView();
        this.binding = null;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // A new timer is created on every onViewCreated and replaces any earlier reference.
        this.timer = new CountdownTickTimer((Object) this, this.timeoutMillis, 2);
        showMessage(2131951927);
        CountDownTimer countDownTimer = this.timer;
        if (countDownTimer != null) {
            // onTick runs once by hand with the full 300000 ms before start(), so the starting
            // value is handled at once instead of waiting for the first scheduled tick.
            countDownTimer.onTick(this.timeoutMillis);
        }
        CountDownTimer countDownTimer2 = this.timer;
        if (countDownTimer2 != null) {
            countDownTimer2.start();
        }
        // Each launch gets a fresh UUID, which is handed to the coroutine.
        String generateUuid = AppUtils.generateUuid();
        DispatchHandler dispatchHandler = new DispatchHandler(this, Looper.getMainLooper(), 3);
        PasscodeActivity2 dialogHost = getDialogHost();
        if (dialogHost == null) {
            // Without a PasscodeActivity2 host, the operation is not launched.
            return;
        }
        CertViewModel2 certViewModel = (CertViewModel2) this.viewModel.getValue();
        AppUtils.logSelectItem("FUNCTION", CertOperation.EXPORT_V1.getTitle(), "UNISIGN");
        // viewModelScope ties the coroutine to the ViewModel's lifetime, not the view's. It runs
        // on the IO dispatcher, and uncaught failures go to the ViewModel's exceptionHandler.
        BuildersKt.launch(ViewModelKt.getViewModelScope(certViewModel), Dispatchers.getIO().plus(certViewModel.exceptionHandler), CoroutineStart.DEFAULT, new CertIssueCoroutine(certViewModel, dialogHost, generateUuid, dispatchHandler, null));
    }
}
