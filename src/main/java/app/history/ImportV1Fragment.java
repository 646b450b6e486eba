/*
 * Screen that starts the certificate operation logged as IMPORT_V1 on a certificate path taken
 * from its arguments, and shows a countdown while it runs. onCreateView builds the countdown
 * binding. onViewCreated starts the timer, reads CERT_PATH and launches CertRequestCoroutine in
 * the CertViewModel2 scope on the IO dispatcher with a DispatchHandler on the main looper.
 * onDestroyView cancels the timer and clears the binding, which limits both to the view's
 * lifetime.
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

import app.auth.CertRequestCoroutine;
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

public final class ImportV1Fragment extends BaseSigningFragment {
    public CountdownBinding binding;
    /**
     * Lazily reads CERT_PATH from the arguments via CertArgumentLookup index 1, and gives null if
     * the bundle or the key is absent.
     */
    public final Lazy certPathLazy;
    public CountdownTickTimer timer;
    /**
     * 300000 ms, or five minutes, used for the timer and its first manual tick.
     */
    public long timeoutMillis = 300000;
    public final ViewModelLazy viewModel;

    public ImportV1Fragment() {
        // The owner lazy is not synchronized (NONE), so the first read must stay on one thread.
        // ViewModelStoreLookup index 5 is ViewModelLazy's factory producer and falls back to this
        // fragment's default factory.
        Lazy ownerLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new FragmentLambda(13, new FragmentLambda(12, this)));
        this.viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(CertViewModel2.class), new ViewModelFactoryLookup(10, ownerLazy), new ViewModelStoreLookup(this, ownerLazy, 5));
        this.certPathLazy = LazyKt.lazy(new CertArgumentLookup(this, 1));
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = inflater.inflate(2131492946, container, false);
        // i follows the ID under check, so the thrown message names the first view that is absent.
        // The first TextView is only checked for presence.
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
                            // The root view must be a LinearLayout, or this cast throws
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
            // Stopping the timer before the view goes away prevents callbacks on a dead view. The
            // binding is dropped afterwards.
            countDownTimer.cancel();
        }
        super.onDestroyView();
        this.binding = null;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        this.timer = new CountdownTickTimer((Object) this, this.timeoutMillis, 4);
        showMessage(2131951927);
        CountDownTimer countDownTimer = this.timer;
        if (countDownTimer != null) {
            // The full duration is fed to onTick once by hand before start(), so the starting
            // value does not wait for the first scheduled tick.
            countDownTimer.onTick(this.timeoutMillis);
        }
        CountDownTimer countDownTimer2 = this.timer;
        if (countDownTimer2 != null) {
            countDownTimer2.start();
        }
        String generateUuid = AppUtils.generateUuid();
        String certPath = (String) this.certPathLazy.getValue();
        // Throws NullPointerException when CERT_PATH was not supplied. The timer is already
        // running at this point, but no work is launched.
        Intrinsics.checkNotNull(certPath);
        DispatchHandler dispatchHandler = new DispatchHandler(this, Looper.getMainLooper(), 5);
        PasscodeActivity2 dialogHost = getDialogHost();
        if (dialogHost == null) {
            // The operation is launched only when a PasscodeActivity2 host is available.
            return;
        }
        CertViewModel2 certViewModel = (CertViewModel2) this.viewModel.getValue();
        AppUtils.logSelectItem("FUNCTION", CertOperation.IMPORT_V1.getTitle(), "UNISIGN");
        // The coroutine lives in viewModelScope on the IO dispatcher, with exceptionHandler
        // catching uncaught failures. It receives a fresh UUID and the certificate path.
        BuildersKt.launch(ViewModelKt.getViewModelScope(certViewModel), Dispatchers.getIO().plus(certViewModel.exceptionHandler), CoroutineStart.DEFAULT, new CertRequestCoroutine(dialogHost, dispatchHandler, null, certViewModel, generateUuid, certPath));
    }
}
