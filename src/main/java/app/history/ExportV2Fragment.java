package app.history;

import android.os.CountDownTimer;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.S_2;

import app.auth.CertInstallCoroutine;
import app.auth.CertViewModel2;
import c4.d_2;
import c4.e_2;
import c4.j_2;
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
 * Same countdown flow as the V1 export, but it also needs the CERT_PASSWORD argument before
 * launching.
 */
public final class ExportV2Fragment extends BaseSigningFragment {
    public CountdownBinding binding;
    public final j_2 certPasswordLazy;
    public CountdownTickTimer timer;
    /**
     * Five minutes, as 300000 ms.
     */
    public long timeoutMillis = 300000;
    public final b_2 viewModel;

    public ExportV2Fragment() {
        d_2 ownerLazy = D1_2.C(e_2.NONE, new c_2(9, new c_2(8, this)));
        // Store lookup index 3 maps to the ExportV2Fragment branch.
        this.viewModel = new b_2(m_2.a(CertViewModel2.class), new ViewModelFactoryLookup(6, ownerLazy), new ViewModelStoreLookup(this, ownerLazy, 3), new ViewModelFactoryLookup(7, ownerLazy));
        // The password is read once from arguments on first access and then cached.
        this.certPasswordLazy = new j_2(new CertArgumentLookup(this, 0));
    }

    @Override // f0.u_2
    public final View B(LayoutInflater inflater, ViewGroup container) {
        g_2.f(inflater, "inflater");
        View inflate = inflater.inflate(2131492945, container, false);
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
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override // f0.u_2
    public final void D() {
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
        // Timer kind 3 differs from the other fragments, so ticks are handled for this fragment.
        this.timer = new CountdownTickTimer((Object) this, this.timeoutMillis, 3);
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
        String certPassword = (String) this.certPasswordLazy.getValue();
        // Fails fast if CERT_PASSWORD was not supplied, before any request starts.
        g_2.c(certPassword);
        DispatchHandler dispatchHandler = new DispatchHandler(this, Looper.getMainLooper(), 4);
        PasscodeActivity2 dialogHost = getDialogHost();
        if (dialogHost == null) {
            return;
        }
        CertViewModel2 certViewModel = (CertViewModel2) this.viewModel.getValue();
        AppUtils.logSelectItem("FUNCTION", CertOperation.EXPORT_V2.getTitle(), "UNISIGN");
        t_2.j(S_2.i(certViewModel), x1_2.x(A_2.b, certViewModel.coroutineContext), new CertInstallCoroutine(dialogHost, dispatchHandler, null, certViewModel, generateUuid, certPassword), 2);
    }
}
