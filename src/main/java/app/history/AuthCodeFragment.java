package app.history;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.S_2;

import com.fendetra.ccia.R;
import com.google.android.gms.internal.measurement.D1_2;
import com.google.android.gms.internal.measurement.x1_2;

import app.auth.CertKeyCoroutine;
import app.auth.CertViewModel2;
import app.binding.ActivityBinding;
import app.callback.DispatchHandler;
import app.callback.PasscodeActivity2;
import app.callback.PcConnectEditorActionListener;
import model.CertOperation;
import app.crypto.CertManager;
import app.fido.util.AppUtils;
import app.lambda.ProducerLambda;

import c4.Lazy;
import c4.LazyThreadSafetyMode;

import p4.ClassReference;
import p4.Intrinsics;
import p4.Reflection;

import w1.ViewModelLazy;

import y4.Dispatchers;

/**
 * Screen where the user enters a code split over three fields and, if it verifies, starts a
 * certificate import.
 */
public final class AuthCodeFragment extends BaseFragment implements View.OnClickListener {
    public ActivityBinding binding;
    /**
     * The token is computed lazily on first use, which happens only after the entered code passes
     * verification.
     */
    public final c4.j_2 tokenState$delegate = new c4.j_2(new FragmentLambda(this, 2));
    public final ViewModelLazy viewModel$delegate;

    /**
     * The view model is resolved lazily through its store, extras and factory producers, so
     * nothing is built until the first getValue call.
     */
    public AuthCodeFragment() {
        ProducerLambda fragmentProducer = new ProducerLambda(14, this);
        Lazy ownerLazy = D1_2.C(LazyThreadSafetyMode.NONE, new ProducerLambda(15, fragmentProducer));
        ClassReference viewModelClass = Reflection.a(CertViewModel2.class);
        LazyLambda storeProducer = new LazyLambda(12, ownerLazy);
        LazyLambda extrasProducer = new LazyLambda(13, ownerLazy);
        FragmentLazyLambda factoryProducer = new FragmentLazyLambda(this, ownerLazy, 6);
        this.viewModel$delegate = new ViewModelLazy(viewModelClass, storeProducer, factoryProducer, extrasProducer);
    }

    /**
     * Inflates the layout and binds the button and the three code fields; i tracks the ID being
     * looked up so a missing view is named in the exception.
     */
    @Override
    public View B(LayoutInflater inflater, ViewGroup container) {
        Intrinsics.f(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_auth_code, container, false);
        int i = R.id.btn_register;
        Button button = (Button) x1_2.j(view, R.id.btn_register);
        if (button != null) {
            i = R.id.code1;
            EditText code1 = (EditText) x1_2.j(view, R.id.code1);
            if (code1 != null) {
                i = R.id.code2;
                EditText code2 = (EditText) x1_2.j(view, R.id.code2);
                if (code2 != null) {
                    i = R.id.code3;
                    EditText code3 = (EditText) x1_2.j(view, R.id.code3);
                    if (code3 != null) {
                        i = R.id.text_redirect_message;
                        TextView textView = (TextView) x1_2.j(view, R.id.text_redirect_message);
                        // The redirect message view is required to exist but is not kept in the
                        // binding.
                        if (textView != null) {
                            LinearLayout linearLayout = (LinearLayout) view;
                            this.binding = new ActivityBinding(linearLayout, button, code1, code2, code3);
                            return linearLayout;
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * Drops the binding when the view goes away, so every later use must first pass the non-null
     * check.
     */
    @Override
    public void D() {
        this.S = true;
        this.binding = null;
    }

    /**
     * Wires the listeners after the view exists: the editor action on the last field, the click on
     * the button, and the focus-advancing watchers on the first two fields.
     */
    @Override
    public void M(View view) {
        Intrinsics.f(view, "view");
        ActivityBinding editorBinding = this.binding;
        Intrinsics.c(editorBinding);
        ((EditText) editorBinding.code3).setOnEditorActionListener(new PcConnectEditorActionListener(this, 1));
        ActivityBinding buttonBinding = this.binding;
        Intrinsics.c(buttonBinding);
        ((Button) buttonBinding.button).setOnClickListener(this);
        ActivityBinding firstWatchBinding = this.binding;
        Intrinsics.c(firstWatchBinding);
        ((EditText) firstWatchBinding.code1).addTextChangedListener(new CodeInputWatcher(this, 0));
        ActivityBinding secondWatchBinding = this.binding;
        Intrinsics.c(secondWatchBinding);
        ((EditText) secondWatchBinding.code2).addTextChangedListener(new CodeInputWatcher(this, 1));
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Intrinsics.f(view, "view");
        if (view.getId() != R.id.btn_register) {
            return;
        }
        ActivityBinding firstCodeBinding = this.binding;
        Intrinsics.c(firstCodeBinding);
        String code1Text = String.valueOf(((EditText) firstCodeBinding.code1).getText());
        ActivityBinding secondCodeBinding = this.binding;
        Intrinsics.c(secondCodeBinding);
        String firstCodes = code1Text + String.valueOf(((EditText) secondCodeBinding.code2).getText());
        ActivityBinding thirdCodeBinding = this.binding;
        Intrinsics.c(thirdCodeBinding);
        // The code is the three fields joined in order with no separator, for example "1234" +
        // "5678" + "90" gives "1234567890".
        String authCode = firstCodes + ((Object) ((EditText) thirdCodeBinding.code3).getText());
        ViewModelLazy viewModelLazy = this.viewModel$delegate;
        // Forces the view model to be created before the code is checked.
        viewModelLazy.getValue();
        Intrinsics.f(authCode, "authCode");
        // A missing session is treated the same as a wrong code: the same alert is shown and
        // nothing is started.
        if (CertManager.getSession() == null || !CertManager.verifyAuthCode(authCode)) {
            BaseFragment.showAlertByResources$default(this, R.string.error_auth_code, R.string.error_title, null, null, 124);
            return;
        }
        showProgress(R.string.progress_register);
        String requestId = AppUtils.generateUuid();
        // The token must be non-null here, otherwise the check below throws before any work
        // starts.
        String token = (String) this.tokenState$delegate.getValue();
        Intrinsics.c(token);
        // Results come back through a handler on the main looper so they can update the UI.
        DispatchHandler handler = new DispatchHandler(this, Looper.getMainLooper(), 6);
        PasscodeActivity2 dialogHost = getDialogHost();
        // Without a dialog host the progress stays shown and no import is started.
        if (dialogHost != null) {
            CertViewModel2 viewModel = (CertViewModel2) viewModelLazy.getValue();
            AppUtils.logSelectItem("FUNCTION", CertOperation.IMPORT_V2.getTitle(), "UNISIGN");
            // The import runs in the view model's scope, so it is tied to the view model's
            // lifetime and not to this fragment's view.
            y4.t_2.j(S_2.i(viewModel), x1_2.x(Dispatchers.b, viewModel.contextElement), new CertKeyCoroutine(dialogHost, requestId, token, authCode, handler, viewModel, null), 2);
        }
    }
}
