/*
 * Result callbacks for the certificate-issue screen; each takes one object and returns Unit. Kind
 * 0 takes an Integer result code. Unless the code is -1 (Activity.RESULT_OK), it closes any
 * secondary dialog and shows a message built from the view model; ConfirmDialogListener kind 0
 * then finishes the screen with that code. Any other kind takes a LikeyResult. A decoded password
 * or confirmation is decrypted into the activity's fields, and submitIssue runs once validateInput
 * passes. Undecoded or failed results end in error dialogs whose buttons finish the screen.
 */
package app.callback;

import com.fendetra.ccia.model.data.LikeyOperation;
import com.fendetra.ccia.model.data.LikeyResult;
import com.fendetra.ccia.ui.activity.CertIssueActivity;

import java.nio.charset.Charset;

import app.auth.CertViewModel;

import model.CertOperation;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import keypad.Likey;

import kotlin.text.StringsKt;

public final class CertIssueResultHandler implements Function1 {

    /**
     * 0 selects the result-code branch; any other value selects the LikeyResult branch.
     */
    public final int kind;

    public final CertIssueActivity activity;

    public CertIssueResultHandler(CertIssueActivity certIssueActivity, int i) {
        this.kind = i;
        this.activity = certIssueActivity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Integer resultCode = (Integer) obj;
                int i = CertIssueActivity.DEFAULT_STATE;
                CertIssueActivity certIssueActivity = this.activity;
                Intrinsics.checkNotNullParameter(certIssueActivity, "this$0");
                // A null code is handled like a failure code. Only -1 returns without showing
                // anything.
                if (resultCode == null || resultCode.intValue() != -1) {
                    certIssueActivity.dismissSecondaryDialog();
                    StringBuilder builder = new StringBuilder();
                    CertViewModel viewModelLazy = certIssueActivity.getViewModel();
                    Integer messageText = (Integer) viewModelLazy.messageText.getValue();
                    // A missing message id makes append write the text "null", while a missing
                    // detail becomes "". For example, message "Failed" with no detail gives
                    // "Failed\n".
                    StringBuilder lineBuilder = builder.append(messageText != null ? certIssueActivity.getString(messageText.intValue()) : null)
                            .append('\n');
                    String messageDetail = (String) viewModelLazy.detailText.getValue();
                    String msg = lineBuilder.append(messageDetail == null ? "" : messageDetail).toString();
                    // mOperation supplies the dialog title and must be assigned before this point,
                    // or the call throws.
                    CertOperation operation = certIssueActivity.mOperation;
                    if (operation == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mOperation");
                        throw null;
                    }
                    // The confirm listener receives msg and the original code, so the finished
                    // screen returns both to its caller.
                    PasscodeActivity2.showSimpleDialog(certIssueActivity, operation.getTitle(), msg, new ConfirmDialogListener(certIssueActivity, msg, resultCode, 0), null, null, 116);
                }
                return Unit.INSTANCE;
            default:
                LikeyResult likeyResult = (LikeyResult) obj;
                int i2 = CertIssueActivity.DEFAULT_STATE;
                CertIssueActivity certIssueActivity2 = this.activity;
                Intrinsics.checkNotNullParameter(certIssueActivity2, "this$0");
                // A null LikeyResult throws here, so the caller must always pass an object.
                Intrinsics.checkNotNull(likeyResult);
                boolean success = likeyResult.getResult();
                Integer titleRes = 2131951771;
                String resultMsg;
                // Success requires a true result flag and a non-empty message. Anything else goes
                // to the failure dialog in the else branch.
                if (success && (resultMsg = likeyResult.getMsg()) != null && resultMsg.length() != 0) {
                    if (likeyResult.isDecode()) {
                        LikeyOperation likeyOperation = likeyResult.getLikeyOperation();
                        // Operations other than the two password fields skip decryption but still
                        // reach validation below.
                        switch (likeyOperation) {
                            case PASSWORD:
                                // The stored encryptedPassword is decrypted with the message as
                                // input. A null or empty output shows an error dialog whose button
                                // finishes the screen.
                                byte[] passwordBytes = Likey.decrypt(certIssueActivity2.encryptedPassword, likeyResult.getMsg());
                                if (passwordBytes != null && passwordBytes.length != 0) {
                                    // The bytes are read as UTF-16BE, two bytes per character. For
                                    // example, 0x00 0x41 becomes "A".
                                    Charset charset = Charset.forName("UTF-16BE");
                                    Intrinsics.checkNotNullExpressionValue(charset, "forName(...)");
                                    certIssueActivity2.password = new String(passwordBytes, charset);
                                } else {
                                    PasscodeActivity2.showResourceDialog(certIssueActivity2, titleRes, 2131952087, new CertIssueDismissListener(certIssueActivity2, 3), null, null, 116);
                                }
                                // passwordSent is cleared whether decryption succeeded or failed.
                                certIssueActivity2.passwordSent = false;
                                break;
                            case PASSWORD_CONFIRM:
                                byte[] confirmBytes = Likey.decrypt(certIssueActivity2.encryptedPasswordConfirm, likeyResult.getMsg());
                                if (confirmBytes != null && confirmBytes.length != 0) {
                                    Charset confirmCharset = Charset.forName("UTF-16BE");
                                    Intrinsics.checkNotNullExpressionValue(confirmCharset, "forName(...)");
                                    certIssueActivity2.passwordConfirm = new String(confirmBytes, confirmCharset);
                                } else {
                                    PasscodeActivity2.showResourceDialog(certIssueActivity2, titleRes, 2131952087, new CertIssueDismissListener(certIssueActivity2, 4), null, null, 116);
                                }
                                certIssueActivity2.passwordConfirmSent = false;
                                break;
                            default:
                                break;
                        }
                        // submitIssue runs only when validateInput returns true; otherwise this
                        // call does nothing further.
                        if (certIssueActivity2.validateInput()) {
                            certIssueActivity2.submitIssue();
                        }
                    } else {
                        // An undecoded message of 59 or more characters that mLikey.find locates
                        // at index 0 or above is accepted without any dialog. Shorter messages, or
                        // ones find does not locate, fall through to the error dialog.
                        if (likeyResult.getMsg().length() >= 59) {
                            Likey likey = certIssueActivity2.mLikey;
                            if (likey == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mLikey");
                                throw null;
                            }
                            if (likey.find(likeyResult.getMsg()) >= 0) {
                                return Unit.INSTANCE;
                            }
                        }
                        PasscodeActivity2.showResourceDialog(certIssueActivity2, titleRes, 2131952087, new CertIssueDismissListener(certIssueActivity2, 5), null, null, 116);
                    }
                } else {
                    String failureMsg = likeyResult.getMsg();
                    String errorMsg;
                    // The raw message is appended in brackets only when it contains "ERROR",
                    // matched case-sensitively. For example, "ERROR 12" gives "<text> [ERROR 12]".
                    if (failureMsg != null && StringsKt.contains((CharSequence) failureMsg, (CharSequence) "ERROR", false)) {
                        errorMsg = certIssueActivity2.getString(2131952086) + " [" + likeyResult.getMsg() + "]";
                    } else {
                        errorMsg = certIssueActivity2.getString(2131952086);
                        Intrinsics.checkNotNull(errorMsg);
                    }
                    // CertIssueDismissListener kind 0 finishes the screen when the dialog button
                    // is pressed.
                    PasscodeActivity2.showSimpleDialog(certIssueActivity2, certIssueActivity2.getString(2131951771), errorMsg, new CertIssueDismissListener(certIssueActivity2, 0), null, null, 116);
                }
                return Unit.INSTANCE;
        }
    }
}
