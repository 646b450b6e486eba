/*
 * Routes messages to a screen chosen by the kind fixed at construction, and casts target to the
 * type that kind expects. Kind 0 passes a FidoResult back to FidoActivity, and kind 1 turns a
 * relay ResponseBody into the next MsgRelayActivity step or an error dialog. Kind 2 delivers
 * dialog button clicks to the listener in msg.obj. Kinds 3, 4, 5 and any other value read a result
 * code and text from the message bundle and update an export, import or auth-code fragment. For
 * those fragments a message acts only while dialogHost is non-null.
 */
package app.callback

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.fendetra.ccia.ui.activity.FidoActivity
import com.fendetra.ccia.ui.activity.MsgRelayActivity
import com.fendetra.fidota.error.FidoResult
import app.strings.ConstantStrings
import app.history.AuthCodeFragment
import app.history.BaseSigningFragment
import app.history.ExportFinishListener
import app.history.ExportV1Fragment
import app.history.ExportV2Fragment
import app.history.ImportFinishListener
import app.history.ImportV1Fragment
import app.history.ResultDialogListener
import app.history.ResultDialogListenerAlt
import com.fendetra.messagerelay.model.ResponseBody
import java.lang.ref.WeakReference

/**
 * kind 값에 따라 메시지를 처리하는 핸들러.
 * 0: FidoActivity, 1: MsgRelayActivity, 2: 대화상자 버튼,
 * 3/4/5/그 외: 인증코드 화면 프래그먼트.
 */
@SuppressLint("HandlerLeak")
class DispatchHandler : Handler {
    /**
     * Set once by a constructor and never changed, so one handler instance always takes the same
     * branch of handleMessage.
     */
    val kind: Int
    /**
     * The type here must match kind: FidoActivity, MsgRelayActivity, a WeakReference to a dialog,
     * ExportV1Fragment, ExportV2Fragment, ImportV1Fragment or AuthCodeFragment, or the cast in
     * handleMessage throws.
     */
    var target: Any? = null

    /** 대화상자 버튼용. target 에는 대화상자의 WeakReference 가 들어간다. */
    constructor() : super() {
        // The no-argument Handler constructor binds to the calling thread's Looper. target stays
        // null until it is assigned, and it must hold the dialog's WeakReference before any button
        // message arrives.
        this.kind = 2
    }

    constructor(target: Any?, looper: Looper, kind: Int) : super(looper) {
        this.kind = kind
        this.target = target
    }

    /**
     * Kinds 3, 4, 5 and the fallback read the same two bundle keys: tertiaryText holds an int
     * result code and secondaryText holds a string.
     */
    override fun handleMessage(msg: Message) {
        when (kind) {
            0 -> {
                super.handleMessage(msg)
                // msg.obj must be a FidoResult; its toString() is the whole result given back to
                // the activity.
                val fidoResult = msg.obj as FidoResult
                (target as FidoActivity).returnResult(fidoResult.toString())
            }
            1 -> {
                // When the message has no data or no Body entry, the error dialog with listener
                // kind 8 is shown and nothing else runs.
                val body = msg.data?.getSerializable("Body")
                val m = target as MsgRelayActivity
                if (body == null) {
                    PasscodeActivity2.showResourceDialog(m, 2131951761, 2131952096, MsgRelayDialogClickListener(m, 8), null, null, 116)
                } else {
                    body as ResponseBody
                    // A body that fails the integrity check skips both status branches and goes to
                    // the generic error dialog below.
                    if (body.dataIntegrity) {
                        // With status 200 the next step depends on the activity's resultCode. A
                        // resultCode other than 1003, 1009 or 1011 is dropped silently because of
                        // the return.
                        if (body.mStatus == 200) {
                            when (m.resultCode) {
                                1003 -> MsgRelayActivity.scheduleRetry(m)
                                1009 -> MsgRelayActivity.handleResponse(m, body)
                                1011 ->
                                    PasscodeActivity2.showResourceDialog(m, 2131951761, 2131952039, MsgRelayDialogClickListener(m, 9), null, null, 116)
                            }
                            return
                        } else if (body.mStatus == 300) {
                            // With status 300 the same three result codes map to different steps
                            // than for 200, for example 1003 starts polling here and 1009
                            // schedules a retry.
                            when (m.resultCode) {
                                1003 -> m.startPolling()
                                1009 -> MsgRelayActivity.scheduleRetry(m)
                                1011 -> MsgRelayActivity.handleResponse(m, body)
                            }
                            return
                        }
                    }

                    // A non-zero status is appended to the text; for example status 500 with
                    // message "fail" gives the text, a newline, then "[500] fail".
                    val where = if (body.mStatus != 0)
                        "${m.getString(2131952106)}\n[${body.mStatus}] ${body.mMessage}"
                    else m.getString(2131952106)
                    PasscodeActivity2.showSimpleDialog(m, m.getString(2131951761), where, MsgRelayDialogClickListener(m, 10), null, null, 116)
                }
            }
            2 -> {
                // Android's button constants are -1, -2 and -3, so they cannot clash with the
                // dismiss value 1 handled below.
                when (msg.what) {
                    DialogInterface.BUTTON_POSITIVE,
                    DialogInterface.BUTTON_NEGATIVE,
                    DialogInterface.BUTTON_NEUTRAL -> {
                        val listener = msg.obj as DialogInterface.OnClickListener
                        // When the dialog has already been collected, the listener receives null
                        // as its dialog.
                        val dialog = (target as WeakReference<*>).get() as DialogInterface?
                        listener.onClick(dialog, msg.what)
                    }

                    // msg.obj holds the dialog itself here and not a listener; any other what
                    // value is ignored.
                    MAGIC_DISMISS_IN_SHOWLISTENER ->
                        (msg.obj as DialogInterface).dismiss()

                    else -> {}
                }
            }
            3 -> {
                val bundle = msg.data ?: return
                // Bundle.getInt returns 0 when the key is absent, so a message without a code is
                // handled like code 0.
                val extra = bundle.getInt(ConstantStrings.tertiaryText)
                val secondaryText = bundle.getString(ConstantStrings.secondaryText)
                val fragment = target as ExportV1Fragment
                // While dialogHost is null the message is dropped entirely, and the secondary
                // dialog is not dismissed.
                if (fragment.dialogHost != null) {
                    fragment.dialogHost?.dismissSecondaryDialog()
                    when (extra) {
                        0 -> {
                            // The code is split as characters 0–3, 4–7 and the rest; for example
                            // "123456789012" becomes "1234", "5678" and "9012". The text needs at
                            // least 8 characters or substring throws.
                            fragment.binding!!.codeFirst.setText(secondaryText?.substring(0, 4))
                            fragment.binding!!.codeSecond.setText(secondaryText?.substring(4, 8))
                            fragment.binding!!.codeThird.setText(secondaryText?.substring(8))
                        }
                        1 -> {
                            BaseSigningFragment.showAlertByResources(
                                fragment,
                                2131951773,
                                2131951963,
                                ResultDialogListener(fragment, 0),
                                null,
                                116
                            )
                            // The timer is cancelled only after the alert is requested, and only
                            // for code 1 and the 3000–3029 error codes.
                            fragment.timer?.cancel()
                        }
                        // Code 2 shows a message and leaves the timer running.
                        2 -> fragment.showMessage(2131951964)
                        in 3000..<3030 -> {
                            val message = "${fragment.getString(2131951957)}\n[$extra] $secondaryText"
                            BaseSigningFragment.showAlert(fragment, fragment.getString(2131951773), message, DialogClickListener(6, message, fragment), null, 116)
                            fragment.timer?.cancel()
                        }
                    }
                }
            }
            4 -> {
                val bundle = msg.data ?: return
                val extra = bundle.getInt(ConstantStrings.tertiaryText)
                val secondaryText = bundle.getString(ConstantStrings.secondaryText)
                // This follows the same code handling as kind 3. The difference is that both
                // alerts use ExportFinishListener, with 0 for code 1 and 1 for error codes.
                val fragment = target as ExportV2Fragment
                if (fragment.dialogHost != null) {
                    fragment.dialogHost?.dismissSecondaryDialog()
                    when (extra) {
                        0 -> {
                            fragment.binding!!.codeFirst.setText(secondaryText?.substring(0, 4))
                            fragment.binding!!.codeSecond.setText(secondaryText?.substring(4, 8))
                            fragment.binding!!.codeThird.setText(secondaryText?.substring(8))
                        }
                        1 -> {
                            BaseSigningFragment.showAlertByResources(
                                fragment,
                                2131951773,
                                2131951963,
                                ExportFinishListener(fragment, 0),
                                null,
                                116
                            )
                            fragment.timer?.cancel()
                        }
                        2 -> fragment.showMessage(2131951964)
                        in 3000..<3030 -> {
                            BaseSigningFragment.showAlert(fragment, fragment.getString(2131951773), "${fragment.getString(2131951957)}\n[$extra] $secondaryText", ExportFinishListener(fragment, 1), null, 116)
                            fragment.timer?.cancel()
                        }
                    }
                }
            }
            5 -> {
                val bundle = msg.data ?: return
                val extra = bundle.getInt(ConstantStrings.tertiaryText)
                val secondaryText = bundle.getString(ConstantStrings.secondaryText)
                // This follows the same code handling as kind 3 for the import fragment, using
                // ResultDialogListenerAlt for code 1 and DialogClickListener kind 7 with the built
                // message for error codes.
                val fragment = target as ImportV1Fragment
                if (fragment.dialogHost != null) {
                    fragment.dialogHost?.dismissSecondaryDialog()
                    when (extra) {
                        0 -> {
                            fragment.binding!!.codeFirst.setText(secondaryText?.substring(0, 4))
                            fragment.binding!!.codeSecond.setText(secondaryText?.substring(4, 8))
                            fragment.binding!!.codeThird.setText(secondaryText?.substring(8))
                        }
                        1 -> {
                            BaseSigningFragment.showAlertByResources(
                                fragment,
                                2131951773,
                                2131951963,
                                ResultDialogListenerAlt(fragment, 0),
                                null,
                                116
                            )
                            fragment.timer?.cancel()
                        }
                        2 -> fragment.showMessage(2131951964)
                        in 3000..<3030 -> {
                            val message = "${fragment.getString(2131951957)}\n[$extra] $secondaryText"
                            BaseSigningFragment.showAlert(fragment, fragment.getString(2131951773), message, DialogClickListener(7, message, fragment), null, 116)
                            fragment.timer?.cancel()
                        }
                    }
                }
            }
            else -> {
                val bundle = msg.data ?: return
                val extra = bundle.getInt(ConstantStrings.tertiaryText)
                val secondaryText = bundle.getString(ConstantStrings.secondaryText)
                // The fallback handles only code 1 and the 3000–3029 errors. It fills in no code
                // fields and cancels no timer.
                val fragment = target as AuthCodeFragment
                if (fragment.dialogHost != null) {
                    fragment.dialogHost?.dismissSecondaryDialog()
                    when (extra) {
                        1 -> {
                            BaseSigningFragment.showAlertByResources(
                                fragment,
                                2131951773,
                                2131951963,
                                ImportFinishListener(fragment, 0),
                                null,
                                116
                            )
                        }
                        in 3000..<3030 -> {
                            BaseSigningFragment.showAlert(fragment, fragment.getString(2131951773), "${fragment.getString(2131951957)}\n[$extra] $secondaryText", ImportFinishListener(fragment, 1), null, 116)
                        }
                    }
                }
            }
        }
    }

    /**
     * The dismiss value 1 is positive, so it never matches a DialogInterface button constant.
     */
    companion object {
        /** 이 값의 메시지를 받으면 msg.obj 의 대화상자를 닫는다. */
        private const val MAGIC_DISMISS_IN_SHOWLISTENER = 1
    }
}
