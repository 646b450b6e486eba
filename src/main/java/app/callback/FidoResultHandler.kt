/*
 * Advances FidoActivity after each FidoResult message on the given looper. Every result first
 * records its auth token as the activity's last user name. Any error code is returned to the
 * caller at once. On success, the activity's current status decides the next step: in the OK
 * state, the stored auth type picks passcode or biometric entry; in the error state, the handler
 * either starts deregistration or returns the result.
 */
package app.callback

import android.app.KeyguardManager
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.fendetra.ccia.ui.activity.BiometricActivity
import com.fendetra.ccia.ui.activity.FidoActivity
import com.fendetra.fidota.error.FidoErrorDefine
import com.fendetra.fidota.error.FidoResult
import app.registration.AppConstants
import app.registration.FidoRequestType

/**
 * FIDO 처리 결과(FidoResult)를 받아 FidoActivity 의 다음 단계를 진행하는 핸들러.
 */
class FidoResultHandler(
    val activity: FidoActivity,
    looper: Looper
) : Handler(looper) {
    override fun handleMessage(message: Message) {
        // msg.obj must be a FidoResult; any other object makes the cast throw.
        super.handleMessage(message)
        val fr = message.obj as FidoResult
        // The token is stored before the error check, so a failed result also overwrites
        // lastUserName.
        activity.lastUserName = fr.getAuthToken()
        if (fr.getErrCode() == FidoErrorDefine.ErrorCode.NO_ERROR.value()) {
            val status = activity.currentStatus
            // When the status equals neither statusOk nor statusError, a successful result causes
            // no action.
            if (status == activity.statusOk) {
                val reqMsg = activity.viewModel.requestType
                if (reqMsg == null)
                    PasscodeActivity2.showResourceDialog(this.activity, 2131951815, 2131952019, FidoDialogClickListener(activity, 18), null, null, 116)
                else {
                    val viewModel = activity.viewModel
                    // The auth type defaults to 0 when uafInterface is null, and 0 matches neither
                    // branch below, so nothing is launched.
                    val authType = viewModel.uafInterface?.getPrefInt(viewModel.requestKey) ?: 0
                    val type = reqMsg.code
                    // Auth type 4 opens passcode entry and 2 opens biometric entry; any other
                    // value does nothing.
                    if (authType != 2) {
                        if (authType == 4)
                            activity.startPasscodeActivity(type)
                    } else if (!activity.getSystemService(KeyguardManager::class.java)!!.isKeyguardSecure) {
                        // 화면 잠금이 설정되지 않은 경우 생체 인증을 진행할 수 없다
                        PasscodeActivity2.showResourceDialog(activity, 2131951646, 2131952044, FidoDialogClickListener(activity, 2), null, null, 116)
                    } else {
                        // The request type code and the current user name travel to
                        // BiometricActivity as extras, along with the cancel label, title,
                        // description and authenticator value it reads.
                        val intent = Intent(activity, BiometricActivity::class.java)
                        intent.putExtra("TYPE", type)
                        intent.putExtra("USER_NAME", AppConstants.currentUserName)
                        intent.putExtra("CANCEL_TEXT", activity.getString(android.R.string.cancel))
                        intent.putExtra("BIOMETRIC_AUTHENTICATOR", 10030)
                        intent.putExtra("TITLE", activity.getString(2131952049))
                        intent.putExtra("DESCRIPTION", activity.getString(2131952057))
                        // The result comes back through passcodeLauncher's registered callback (FidoResultCallback 0: RESPONSE or result).
                        activity.passcodeLauncher.launch(intent)
                    }
                }
            }
            else if (status == activity.statusError) {
                // In the error state, a pending deregistration switches requestType to
                // REQ_DEREGISTRATION before the request, so that later steps see the new type.
                if (activity.viewModel.isDereg) {
                    activity.viewModel.requestType = FidoRequestType.REQ_DEREGISTRATION
                    activity.requestDeregistration()
                } else
                    activity.returnResult(fr.toString())
            }
        }
        else
            activity.returnResult(fr.toString())
    }
}
