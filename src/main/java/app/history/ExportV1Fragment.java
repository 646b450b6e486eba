package app.history;

import android.os.CountDownTimer;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.S_2;

import app.auth.CertIssueCoroutine;
import app.auth.CertViewModel2;
import c4.d_2;
import c4.e_2;
import app.callback.CountdownTickTimer;
import app.callback.DispatchHandler;
import app.callback.PasscodeActivity2;
import com.google.android.gms.internal.measurement.D1_2;
import com.google.android.gms.internal.measurement.x1_2;
import databinding.CountdownBinding;
import J0.c_2;
import model.CertOperation;
import p4.g_2;
import p4.m_2;
import app.fido.util.AppUtils;
import w1.b_2;
import y4.A_2;
import y4.t_2;

/**
 * Starts an export on view creation and shows a countdown capped at timeoutMillis; the timer must
 * be cancelled in D to stop ticks after the view is gone.
 */
public final class ExportV1Fragment extends BaseSigningFragment {
    public CountdownBinding binding;
    public CountdownTickTimer timer;
    /**
     * 300000 ms is five minutes of countdown.
     */
    public long timeoutMillis = 300000;
    public final b_2 viewModel;

    public ExportV1Fragment() {
        // NONE mode gives an unsynchronized lazy, which is only sound while it is read from one
        // thread.
        d_2 ownerLazy = D1_2.C(e_2.NONE, new c_2(7, new c_2(6, this)));
        // Store lookup index 2 selects the ExportV1Fragment fallback branch; the factory lookups 4
        // and 5 share the same owner.
        this.viewModel = new b_2(m_2.a(CertViewModel2.class), new ViewModelFactoryLookup(4, ownerLazy), new ViewModelStoreLookup(this, ownerLazy, 2), new ViewModelFactoryLookup(5, ownerLazy));
    }

    @Override // f0.u_2
    public final View B(LayoutInflater inflater, ViewGroup container) {
        g_2.f(inflater, "inflater");
        View inflate = inflater.inflate(2131492944, container, false);
        // i tracks the last looked-up id so the exception names the view that was missing.
        int i = 2131296887;
        if (((TextView) x1_2.j(inflate, 2131296887)) != null) {
            i = 2131296888;
            TextView textView = (TextView) x1_2.j(inflate, 2131296888);
            if (textView != null) {
                i = 2131296889;
                TextView textView2 = (TextView) x1_2.j(inflate, 2131296889);
                if (textView2 != null) {
                    i = 2131296890;
                    TextView textView3 = (TextView) x1_2.j(inflate, 2131296890);
                    if (textView3 != null) {
                        i = 2131296891;
                        TextView textView4 = (TextView) x1_2.j(inflate, 2131296891);
                        if (textView4 != null) {
                            LinearLayout layout = (LinearLayout) inflate;
                            this.binding = new CountdownBinding(layout, textView, textView2, textView3, textView4);
                            return layout;
                        }
                    }
                }
            }
        }
        // Thrown when the layout lacks any of the five required views.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override // f0.u_2
    public final void D() {
        // Cancelled before binding is cleared so a pending tick cannot touch a released binding.
        CountDownTimer countDownTimer = this.timer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        this.S = true;
        this.binding = null;
    }

    @Override // f0.u_2
    public final void M(View view) {
        g_2.f(view, "view");
        // Calling onTick once before start shows the full remaining time immediately instead of
        // waiting for the first tick.
        this.timer = new CountdownTickTimer((Object) this, this.timeoutMillis, 2);
        showMessage(2131951927);
        CountDownTimer countDownTimer = this.timer;
        if (countDownTimer != null) {
            countDownTimer.onTick(this.timeoutMillis);
        }
        CountDownTimer countDownTimer2 = this.timer;
        if (countDownTimer2 != null) {
            countDownTimer2.start();
        }
        String generateUuid = AppUtils.generateUuid();
        DispatchHandler dispatchHandler = new DispatchHandler(this, Looper.getMainLooper(), 3);
        PasscodeActivity2 dialogHost = getDialogHost();
        // When detached the timer keeps running but no request is launched.
        if (dialogHost == null) {
            return;
        }
        CertViewModel2 certViewModel = (CertViewModel2) this.viewModel.getValue();
        AppUtils.logSelectItem("FUNCTION", CertOperation.EXPORT_V1.getTitle(), "UNISIGN");
        // Work runs in the view model's scope, so it outlives this view but not the view model.
        t_2.j(S_2.i(certViewModel), x1_2.x(A_2.b, certViewModel.coroutineContext), new CertIssueCoroutine(certViewModel, dialogHost, generateUuid, dispatchHandler, null), 2);
    }
}
