/*
 * Collects a three-part authentication code, checks it against the current CertManager session
 * and, if it matches, starts a certificate import on the IO dispatcher in CertViewModel2's scope.
 * onCreateView builds the binding; onViewCreated wires the button, the last field's editor action
 * and the focus-moving CodeInputWatchers; onClick joins the fields into one code. The binding,
 * which CodeInputWatcher also reads, is valid only between onCreateView and onDestroyView.
 * Messages for the import are sent to a main-looper DispatchHandler.
 */
package app.history;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.ViewModelLazy;

import com.fendetra.ccia.R;

import app.auth.CertKeyCoroutine;
import app.auth.CertViewModel2;
import app.binding.ActivityBinding;
import app.callback.DispatchHandler;
import app.callback.PasscodeActivity2;
import app.callback.PcConnectEditorActionListener;
import model.CertOperation;
import app.crypto.CertManager;
import app.fido.util.AppUtils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class AuthCodeFragment extends BaseSigningFragment implements View.OnClickListener {
    public ActivityBinding binding;
    /**
     * The token is read lazily through CertArgumentLookup; onClick requires it to be non-null.
     */
    public final Lazy tokenState$delegate = LazyKt.lazy(new CertArgumentLookup(this, 2));
    public final ViewModelLazy viewModel$delegate;

    /**
     * Builds the ViewModel lazy by hand. The owner is resolved once, without synchronization, and
     * the ViewModel store and factory are looked up from that owner on the first getValue.
     */
    public AuthCodeFragment() {
        FragmentLambda fragmentProducer = new FragmentLambda(14, this);
        Lazy ownerLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new FragmentLambda(15, fragmentProducer));
        KClass viewModelClass = Reflection.getOrCreateKotlinClass(CertViewModel2.class);
        ViewModelFactoryLookup storeProducer = new ViewModelFactoryLookup(12, ownerLazy);
        ViewModelStoreLookup factoryProducer = new ViewModelStoreLookup(this, ownerLazy, 6);
        this.viewModel$delegate = new ViewModelLazy(viewModelClass, storeProducer, factoryProducer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_auth_code, container, false);
        // i holds the id currently being looked up, so the exception names the first view that is
        // missing.
        int i = R.id.btn_register;
        Button button = (Button) view.findViewById(R.id.btn_register);
        if (button != null) {
            i = R.id.code1;
            EditText code1 = (EditText) view.findViewById(R.id.code1);
            if (code1 != null) {
                i = R.id.code2;
                EditText code2 = (EditText) view.findViewById(R.id.code2);
                if (code2 != null) {
                    i = R.id.code3;
                    EditText code3 = (EditText) view.findViewById(R.id.code3);
                    if (code3 != null) {
                        i = R.id.text_redirect_message;
                        TextView textView = (TextView) view.findViewById(R.id.text_redirect_message);
                        if (textView != null) {
                            // The root is the LinearLayout handed back to the framework. The
                            // redirect-message TextView is only checked for presence and is not
                            // kept in the binding.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the old view tree be garbage-collected while the fragment
        // instance lives on.
        this.binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        ActivityBinding editorBinding = this.binding;
        Intrinsics.checkNotNull(editorBinding);
        ((EditText) editorBinding.code3).setOnEditorActionListener(new PcConnectEditorActionListener(1, this));
        ActivityBinding buttonBinding = this.binding;
        Intrinsics.checkNotNull(buttonBinding);
        ((Button) buttonBinding.button).setOnClickListener(this);
        // Watcher kinds 0 and 1 move focus from the first field to the second, and from the second
        // to the third.
        ActivityBinding firstWatchBinding = this.binding;
        Intrinsics.checkNotNull(firstWatchBinding);
        ((EditText) firstWatchBinding.code1).addTextChangedListener(new CodeInputWatcher(this, 0));
        ActivityBinding secondWatchBinding = this.binding;
        Intrinsics.checkNotNull(secondWatchBinding);
        ((EditText) secondWatchBinding.code2).addTextChangedListener(new CodeInputWatcher(this, 1));
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // The fragment listens only to the register button; clicks from any other id are ignored.
        if (view.getId() != R.id.btn_register) {
            return;
        }
        ActivityBinding firstCodeBinding = this.binding;
        Intrinsics.checkNotNull(firstCodeBinding);
        String code1Text = String.valueOf(((EditText) firstCodeBinding.code1).getText());
        ActivityBinding secondCodeBinding = this.binding;
        Intrinsics.checkNotNull(secondCodeBinding);
        String firstCodes = code1Text + String.valueOf(((EditText) secondCodeBinding.code2).getText());
        ActivityBinding thirdCodeBinding = this.binding;
        Intrinsics.checkNotNull(thirdCodeBinding);
        // The fields are joined in order, so "1234", "5678" and "90" give "1234567890".
        String authCode = firstCodes + ((Object) ((EditText) thirdCodeBinding.code3).getText());
        ViewModelLazy viewModelLazy = this.viewModel$delegate;
        // Forces the ViewModel to be created before the session check.
        viewModelLazy.getValue();
        Intrinsics.checkNotNullParameter(authCode, "authCode");
        // If there is no session, or CertManager rejects the code, the error alert is shown and
        // nothing more happens.
        if (CertManager.getSession() == null || !CertManager.verifyAuthCode(authCode)) {
            BaseSigningFragment.showAlertByResources(this, R.string.error_auth_code, R.string.error_title, null, null, 124);
            return;
        }
        // The progress message appears before the work starts; each press gets a fresh UUID as its
        // request id.
        showMessage(R.string.progress_register);
        String requestId = AppUtils.generateUuid();
        String token = (String) this.tokenState$delegate.getValue();
        Intrinsics.checkNotNull(token);
        // The handler is bound to the main looper, so messages sent to it are handled on the UI
        // thread.
        DispatchHandler handler = new DispatchHandler(this, Looper.getMainLooper(), 6);
        PasscodeActivity2 dialogHost = getDialogHost();
        // Without a dialog host, no import is launched.
        if (dialogHost != null) {
            CertViewModel2 viewModel = (CertViewModel2) viewModelLazy.getValue();
            AppUtils.logSelectItem("FUNCTION", CertOperation.IMPORT_V2.getTitle(), "UNISIGN");
            // Runs in viewModelScope on IO with the ViewModel's exception handler added, so the
            // work is tied to the ViewModel's life rather than to this view's.
            BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getIO().plus(viewModel.exceptionHandler), CoroutineStart.DEFAULT, new CertKeyCoroutine(dialogHost, requestId, token, authCode, handler, viewModel, null));
        }
    }
}
