/*
 * Sends one shared callback object to the handling for a particular screen. kind picks the branch
 * of onActivityResult, and target is cast to the activity that branch expects, so each instance
 * must be built with a matching pair. Results arrive either as a Boolean or as an ActivityResult
 * whose Intent extras are unpacked and passed on to view models, dialogs or finish. Certificate
 * results pair the FileRegistry selection with the returned text in a checkCert call.
 * Message-relay results decode a nested Base64 JSON FidoResult and branch on its error code.
 * onApplyWindowInsets ignores kind.
 */
package app.transport;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelKt;

import app.auth.CertViewModel;
import app.auth.RequestState;
import app.callback.DispatchHandler;
import app.callback.MsgRelayDialogClickListener;
import app.callback.PasscodeActivity2;
import app.callback.PasswordConsumer;
import app.callback.PcConnectDialogListener;
import app.crypto.DataEntry;
import app.crypto.FileRegistry;
import app.fido.log.Logger;
import app.messaging.token.ActivityBinding;
import app.strings.ConstantStrings;

import com.fendetra.ccia.model.data.ResponseResult;
import com.fendetra.ccia.ui.activity.CertListActivity;
import com.fendetra.ccia.ui.activity.KFidoActivity;
import com.fendetra.ccia.ui.activity.MainActivity;
import com.fendetra.ccia.ui.activity.MsgRelayActivity;
import com.fendetra.ccia.ui.activity.PcConnectActivity;
import com.fendetra.fidota.error.FidoErrorDefine;
import com.fendetra.fidota.error.FidoResult;
import com.google.gson.Gson;
import com.seltavel.cloud.CloudActionConsumer;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import model.CertOperation;

import viewmodel.RelayRequestTask;

/**
 * Shared callback object; {@code kind} selects which behaviour applies to {@code target}: the
 * activity results of the ccia screens (12 to 16) and the window-insets padding of every
 * PasscodeActivity2 screen. (The library kinds merged in with them are in TransportCallback.)
 */
public final class ViewCallback implements ActivityResultCallback, OnApplyWindowInsetsListener {

    /**
     * Chooses the branch in onActivityResult: 13 to 16 have their own cases, and every other value
     * falls to default. onApplyWindowInsets never reads it.
     */
    public final int kind;
    /**
     * The owning activity. Each branch casts it to a specific activity class, so a value that does
     * not match kind throws ClassCastException at that cast.
     */
    public final Object target;

    /**
     * Stores both values as given and checks neither. An invalid pairing only fails when a
     * callback first runs.
     */
    public ViewCallback(int type, Object target) {
        this.kind = type;
        this.target = target;
    }

    /**
     * The expected type of resultObj depends on kind: default expects a Boolean and 13 to 16
     * expect an ActivityResult. A wrong type fails at the cast.
     */
    @Override
    public void onActivityResult(Object resultObj) {
        // Stays empty unless a branch finds a non-null "result" extra, so checkCert can be called
        // with an empty string.
        String resultText = "";
        Object ownerObj = target;

        switch (kind) {
            // Reached for any kind other than 13 to 16. true enables the binding's button and then
            // starts the connection. false shows a resource dialog whose listener is built with 2.
            default: {
                boolean granted = ((Boolean) resultObj).booleanValue();

                PcConnectActivity activity = (PcConnectActivity) ownerObj;
                // checkNotNullParameter throws NullPointerException for a null target before any
                // state is touched.
                Intrinsics.checkNotNullParameter(activity, "this$0");

                if (granted) {
                    ActivityBinding viewBinding = activity.binding;
                    // binding is a late-initialised property. The helper throws
                    // UninitializedPropertyAccessException while it is null, so the throw null
                    // after it is never reached.
                    if (viewBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((Button) viewBinding.button).setEnabled(true);
                    activity.startConnection();
                } else {
                    PasscodeActivity2.showResourceDialog(
                            activity,
                            2131951644,
                            2131952107,
                            new PcConnectDialogListener(activity, 2),
                            null,
                            null,
                            116);
                }
                return;
            }
            case 13: {
                ActivityResult result = (ActivityResult) resultObj;

                CertListActivity activity = (CertListActivity) ownerObj;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(result, "result");

                // A missing Intent or a missing extra leaves resultText empty instead of failing.
                Intent data = result.getData();
                if (data != null) {
                    String value = data.getStringExtra("result");
                    if (value != null) {
                        resultText = value;
                    }
                }

                // Any result other than RESULT_OK submits nothing.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // The certificate currently selected in the FileRegistry singleton. It may be
                    // null here, and it is checked only inside the ordinal cases that use it.
                    DataEntry selectedCert =
                            FileRegistry.getInstance().selected;

                    // mOperation must be set before this result arrives. Otherwise
                    // UninitializedPropertyAccessException is thrown, even for an ordinal that
                    // would do nothing.
                    CertOperation operation = activity.mOperation;
                    if (operation == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mOperation");
                        throw null;
                    }

                    // Ordinals 2 and 4 submit with the same CloudActionConsumer callback. Ordinals 7 and 8 submit
                    // a CertResultCallback that differs only in its last argument, 0 or 1. Any
                    // other ordinal does nothing.
                    switch (operation.ordinal()) {
                        case 2: {
                            // Throws NullPointerException when no certificate is selected.
                            Intrinsics.checkNotNull(selectedCert);

                            // mOperation is read and checked again, and the consumer is built with
                            // this value together with the activity.
                            CertOperation operation1 = activity.mOperation;
                            if (operation1 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mOperation");
                                throw null;
                            }

                            CloudActionConsumer check =
                                    new CloudActionConsumer(6, activity, operation1);

                            activity.getViewModel().checkCert(
                                    selectedCert,
                                    resultText,
                                    check);
                            break;
                        }
                        case 4: {
                            Intrinsics.checkNotNull(selectedCert);

                            CertOperation operation1 = activity.mOperation;
                            if (operation1 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mOperation");
                                throw null;
                            }

                            CloudActionConsumer check =
                                    new CloudActionConsumer(6, activity, operation1);

                            activity.getViewModel().checkCert(
                                    selectedCert,
                                    resultText,
                                    check);
                            break;
                        }
                        case 7: {
                            Intrinsics.checkNotNull(selectedCert);

                            // Ref.ObjectRef and Ref.IntRef are mutable boxes. PasswordConsumer
                            // receives the boxes themselves, so any code holding the same box sees
                            // a write to element.
                            Ref.ObjectRef holder = new Ref.ObjectRef();
                            holder.element =
                                    ConstantStrings.primaryText;

                            Ref.IntRef callback = new Ref.IntRef();
                            // The int box starts at 4502 for both ordinal 7 and ordinal 8.
                            callback.element = 4502;

                            PasswordConsumer dialog = new PasswordConsumer(
                                    activity,
                                    holder,
                                    callback,
                                    selectedCert,
                                    0);

                            activity.getViewModel().checkCert(
                                    selectedCert,
                                    resultText,
                                    dialog);
                            break;
                        }
                        case 8: {
                            Intrinsics.checkNotNull(selectedCert);

                            Ref.ObjectRef holder = new Ref.ObjectRef();
                            holder.element =
                                    ConstantStrings.primaryText;

                            Ref.IntRef callback = new Ref.IntRef();
                            callback.element = 4502;

                            PasswordConsumer dialog = new PasswordConsumer(
                                    activity,
                                    holder,
                                    callback,
                                    selectedCert,
                                    1);

                            activity.getViewModel().checkCert(
                                    selectedCert,
                                    resultText,
                                    dialog);
                            break;
                        }
                    }
                }
                return;
            }
            case 14: {
                ActivityResult result = (ActivityResult) resultObj;

                KFidoActivity activity = (KFidoActivity) ownerObj;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(result, "result");

                Intent data = result.getData();
                if (data != null) {
                    String value = data.getStringExtra("result");
                    if (value != null) {
                        resultText = value;
                    }
                }

                // Unpacks the Intent the same way as case 13 but has no operation switch: every
                // RESULT_OK result submits with a CloudActionConsumer built with 14.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intrinsics.checkNotNullExpressionValue(
                            activity.getString(2131951815),
                            "getString(...)");

                    DataEntry selectedCert =
                            FileRegistry.getInstance().selected;

                    // The consumer is built with selectedCert before the null check below, so it
                    // may hold null. checkCert is reached only once that check passes.
                    CloudActionConsumer check =
                            new CloudActionConsumer(14, activity, selectedCert);
                    CertViewModel viewModel = activity.getViewModel();

                    Intrinsics.checkNotNull(selectedCert);

                    viewModel.checkCert(selectedCert, resultText, check);
                }
                return;
            }
            case 15: {
                ActivityResult result = (ActivityResult) resultObj;

                MainActivity activity = (MainActivity) ownerObj;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(result, "result");

                // -1 is Activity.RESULT_OK, so proceed runs only for results that are not OK, such
                // as a cancel.
                if (result.getResultCode() != -1) {
                    // An IllegalStateException from proceed is logged under the activity's logTag
                    // and printed, not propagated. Other exception types still propagate.
                    try {
                        activity.proceed();
                    } catch (IllegalStateException exception) {
                        String message = exception.toString();
                        String tag = activity.logTag;
                        Logger.log(tag, message);
                        exception.printStackTrace();
                    }
                }
                return;
            }
            case 16: {
                ActivityResult result = (ActivityResult) resultObj;

                MsgRelayActivity activity = (MsgRelayActivity) ownerObj;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(result, "result");

                Intent data = result.getData();

                // A null Intent or a missing "response" extra gives null, which the empty check
                // below handles.
                String payload = data != null
                        ? data.getStringExtra("response")
                        : null;

                if (data != null) {
                    data.getStringExtra("transactionId");
                }

                // A null or empty payload shows the resource dialog with a listener built with 2
                // and returns before any parsing.
                if (payload == null || payload.length() == 0) {
                    PasscodeActivity2.showResourceDialog(
                            activity,
                            2131951761,
                            2131951936,
                            new MsgRelayDialogClickListener(activity, 2),
                            null,
                            null,
                            116);
                    return;
                }

                // payload is JSON for a ResponseResult. Its errCode holds Base64 text whose UTF-8
                // decoding is a second JSON document, a FidoResult.
                Gson gson = new Gson();

                Object responseHolder =
                        gson.fromJson(payload, ResponseResult.class);

                ResponseResult responseResult =
                        (ResponseResult) responseHolder;

                String errorCode = responseResult.getErrCode();

                String errorMessage = null;
                if (errorCode != null) {
                    // Flags 11 combine URL_SAFE, NO_WRAP and NO_PADDING, so the text uses the -
                    // and _ alphabet and may omit trailing = signs. Invalid Base64 throws
                    // IllegalArgumentException out of this callback.
                    errorMessage = new String(Base64.decode(errorCode, 11), Charsets.UTF_8);
                }

                // A null errCode, or one that decodes to zero bytes, shows the dialog with a
                // listener built with 3.
                if (errorMessage == null || errorMessage.length() == 0) {
                    PasscodeActivity2.showResourceDialog(
                            activity,
                            2131951761,
                            2131951936,
                            new MsgRelayDialogClickListener(activity, 3),
                            null,
                            null,
                            116);
                    return;
                }

                // Nothing in this method catches exceptions, so malformed JSON here or in the
                // first parse throws JsonSyntaxException from Gson to the caller.
                FidoResult fidoResult =
                        (FidoResult) gson.fromJson(errorMessage, FidoResult.class);

                int fidoCode = fidoResult.errCode;

                // errCode 0 is the success path. resultCode becomes 1011, and the original
                // payload is relayed by a task launched on the default dispatcher.
                if (fidoCode == 0) {
                    activity.resultCode = 1011;

                    RequestState viewModel = activity.getViewModel();

                    // A null handler throws NullPointerException before the task is launched, but
                    // after resultCode has already been set to 1011.
                    DispatchHandler handler = activity.handler;
                    Intrinsics.checkNotNullParameter(handler, "handler");

                    // viewModelScope ties the task's lifetime to the view model, so the task is
                    // cancelled when the view model is cleared. Its context joins the default
                    // dispatcher with viewModel.exceptionHandler.
                    BuildersKt.launch(
                            ViewModelKt.getViewModelScope(viewModel),
                            Dispatchers.getDefault().plus(viewModel.exceptionHandler),
                            CoroutineStart.DEFAULT,
                            new RelayRequestTask(viewModel, payload, handler, null));

                } else if (fidoCode == 202
                        || fidoCode == 205
                        || fidoCode == FidoErrorDefine.ErrorCode.CANCELED_TO_AUTHENTICATION_ERROR.value()) {
                    // Codes 202 and 205 and the cancel-to-authentication code close the screen
                    // silently, without a dialog.
                    activity.finish();

                } else {
                    // Any other code shows the error string followed by the message and the code.
                    // For example, errMessage "timeout" with errCode 7 makes the text end in a
                    // newline followed by "timeout [7]".
                    PasscodeActivity2.showSimpleDialog(
                            activity,
                            activity.getString(2131951761),
                            activity.getString(2131952038)
                                    + "\n"
                                    + fidoResult.errMessage
                                    + " ["
                                    + fidoResult.errCode
                                    + "]",
                            new MsgRelayDialogClickListener(activity, 4),
                            null,
                            null,
                            116);
                }
                return;
            }
        }
    }

    /**
     * Ignores kind: target must be a PasscodeActivity2 whatever kind this instance was built with,
     * or the cast throws.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        PasscodeActivity2 activity = (PasscodeActivity2) target;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(view, "view");

        // The combined status-bar and navigation-bar insets on each side, in pixels.
        Insets systemBars =
                insets.getInsets(WindowInsetsCompat.Type.systemBars());

        Intrinsics.checkNotNullExpressionValue(systemBars, "getInsets(...)");

        String tagName = activity.logTag;
        Intrinsics.checkNotNullExpressionValue(tagName, "logTag");

        // Screens whose logTag contains "MainActivity" get top padding only, so content extends
        // under the side and bottom bars. Every other screen is padded on all four sides. With
        // bars of left 0, top 63, right 0 and bottom 126, that gives (0, 63, 0, 0) versus (0, 63,
        // 0, 126).
        if (tagName.contains("MainActivity")) {
            view.setPadding(0, systemBars.top, 0, 0);
        } else {
            view.setPadding(
                    systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    systemBars.bottom);
        }

        // Returns the insets unchanged, so they are not consumed and child views still receive
        // them.
        return insets;
    }
}
