/*
 * Runs the PIN screen for FIDO registration, authentication, transaction confirmation, and for
 * creating, changing and deleting a local PIN. onCreate places a PasscodeVerifyFragment, builds
 * the progress dialog and wires the side drawer. onResume picks the fragment prompt and title from
 * the inherited fidoOperationType and passcodeType. Each submitted entry arrives through
 * passcodeOperation, is checked by validatePasscode, and then goes either to an inherited FIDO
 * call or to a step in the passcodeType state machine. Library failures come back through
 * onFIDOAuthenticationFailed, which counts wrong PINs and shows dialogs, and the outcome is
 * returned to the caller as a FidoResult string in the "result" intent extra.
 */
package com.fendetra.android.fido

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.fendetra.android.R
import com.fendetra.android.ad.DataDownloaderTask
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.fido.fragment.PasscodeVerifyFragment
import com.fendetra.android.view.MainActivity
import com.fendetra.android.view.custom.DialogProgressView
import com.fendetra.fidota.auth.PasscodeManager
import com.fendetra.fidota.common.Constants
import com.fendetra.fidota.error.FidoErrorDefine
import com.fendetra.fidota.error.FidoResult
import com.google.android.material.navigation.NavigationView

/**
 * Extends PasscodeManager, which supplies fidoOperationType, passcodeType and setPasscodeType,
 * maxErrorCount, mFidoUtil and the passcode calls used below. The same class also handles drawer
 * menu selections and the home and cancel image clicks.
 */
class PasscodeActivity : PasscodeManager(),
    NavigationView.OnNavigationItemSelectedListener,
    View.OnClickListener {
    private var drawerLayout: DrawerLayout? = null
    var mHeadTitle: TextView? = null
    /**
     * Holds whichever message dialog showMessageDialog last showed. Each button handler dismisses
     * it through this field, so only one message dialog is tracked at a time.
     */
    private var dialog: DialogInterface? = null
    private var fidoResult: FidoResult? = null
    /**
     * Filled by validatePasscode just before state 114 of handleDialogState shows it, so it always
     * describes the most recent rejected entry.
     */
    private var errorMessage: String? = null
    /**
     * The existing PIN, kept after a successful verification in step 202 and handed to
     * passcodeModification in step 204.
     */
    private var currentPasscode: String? = null
    /**
     * The first of two matching entries, set in registration and in steps 200 and 203. A non-empty
     * value here is what tells registration that the next entry is the confirmation.
     */
    private var firstPasscode: String? = null
    /**
     * The second entry, compared against firstPasscode; a mismatch keeps firstPasscode and asks
     * only for the confirmation again.
     */
    private var confirmPasscode: String? = null
    private var homeImg: ImageView? = null
    private var cancelImg: ImageView? = null
    /**
     * The wrong-PIN count read by increaseFailedCount before it increments, so messages add one to
     * show the new total.
     */
    private var failedCount = 0
    private var alertDialog: AlertDialog? = null
    private var menuTitle: TextView? = null
    private var verifyFragment: PasscodeVerifyFragment? = null
    /**
     * Looked up again in onResume from the fragment container. handlePasscodeInput uses it to
     * change the prompt text.
     */
    private var currentFragment: PasscodeVerifyFragment? = null
    private var progressView: DialogProgressView? = null
    /**
     * Both are null until the first passcodeOperation call caches them. hideKeyboard and
     * resetInput dereference them with !!, so they can only run after input has been submitted.
     */
    private var passcodeInput: EditText? = null
    private var inputMethodManager: InputMethodManager? = null
    /**
     * Tracks whether progressView is up, so that state 114 dismisses it only when needed before
     * showing an error.
     */
    private var progressbarShowing = false
    /**
     * The last failure message handled. Status 113 compares against it so that a repeated lockout
     * callback does not stack a second dialog.
     */
    private var lastStatusMessage: String? = null

    /**
     * Inflates one of two custom layouts and shows it as a non-cancelable dialog. A non-null
     * negative listener selects the two-button layout with a cancel button, and null selects the
     * single confirm layout. Both listeners are attached as-is, so each one must dismiss the
     * dialog itself.
     */
    @SuppressLint("InflateParams")
    private fun showMessageDialog(
        resourceId: Int, msg: String?,
        positiveListener: View.OnClickListener,
        nagativeListener: View.OnClickListener?
    ) {

        val inflater = LayoutInflater.from(this)
        val builder = AlertDialog.Builder(this)
        var v: View? = null

        val tvTitle: TextView
        val tvMsg: TextView
        val btnConfirm: Button

        // The caller's choice of listener is the only thing that decides the layout. Every call in
        // this class passes null, so each message shows one confirm button.
        if (nagativeListener != null) {
            v = inflater.inflate(R.layout.dialog_option, null)
            tvTitle = v!!.findViewById<TextView>(R.id.dialog_title)!!
            tvMsg = v.findViewById<TextView>(R.id.dialog_content_msg)!!

            val btnOption: Button = v.findViewById<Button>(R.id.dialog_commit_btn)!!
            val btnCancel: Button = v.findViewById<Button>(R.id.dialog_cancel_btn)!!

            btnOption.setOnClickListener(positiveListener)
            btnCancel.setOnClickListener(nagativeListener)

        } else {
            v = inflater.inflate(R.layout.dialog_confirm, null)
            tvTitle = v!!.findViewById<TextView>(R.id.dialog_title)!!
            tvMsg = v.findViewById<TextView>(R.id.dialog_content_msg)!!

            btnConfirm = v.findViewById<Button>(R.id.dialog_commit_btn)!!
            btnConfirm.setOnClickListener(positiveListener)
        }

        tvTitle.setText(resourceId)
        tvMsg.setText(msg)
        builder.setView(v)
        builder.create()
        // Back and outside taps cannot close the dialog, which leaves the button handler as the
        // only way out.
        builder.setCancelable(false)

        // Showing a window for an activity that is finishing fails on Android, so the dialog is
        // skipped, and dialog keeps its previous value.
        if (!isFinishing) {
            dialog = builder.show()

        }
    }

    /**
     * Caches the keyboard manager and field, then validates the entry. After that the flow depends
     * on fidoOperationType: registration needs two matching entries, authentication and
     * transaction confirmation go straight to the library, and any other type runs the
     * passcodeType state machine. On rejection the entry is left in the field and the keyboard is
     * brought back.
     */
    private fun handlePasscodeInput(im: InputMethodManager, pi: EditText) {
        inputMethodManager = im
        passcodeInput = pi
        val passcodeVal: String = passcodeInput!!.getText().toString()

        // validatePasscode has already shown its own error dialog when this is false.
        if (validatePasscode(passcodeVal)) {
            handleDialogState(110)

            // Registration asks for the PIN twice, and firstPasscode records which of the two
            // entries this is.
            if (fidoOperationType == Constants.OperationType.REQ_REGISTRATION.value()) {
                if (!TextUtils.isEmpty(firstPasscode)) {
                    confirmPasscode = passcodeVal

                    // On a mismatch firstPasscode stays set, so the user repeats only the
                    // confirmation, not the first entry.
                    if (passcodeVal != firstPasscode) {

                        showMessageDialog(
                            R.string.request_result_result,
                            resources.getString(R.string.message_fido_not_matched_pin_number),
                            object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    dialog!!.dismiss()
                                    dialog = null
                                    progressbarShowing = false
                                    resetInput()
                                }
                            },
                            null
                        )

                    } else {
                        // Only a confirmed, matching entry reaches the library. Its result returns
                        // through onFIDOAuthenticationSuccess or onFIDOAuthenticationFailed.
                        passcodeRegistration(passcodeVal)
                    }

                } else {
                    // First entry: store it, change the prompt to ask for the PIN again and clear
                    // the field.
                    firstPasscode = passcodeVal
                    currentFragment!!.changeTextView("다시 한번 PIN번호를 입력해 주세요.")
                    hideKeyboard()
                    resetInput()
                }
            } else if (fidoOperationType == Constants.OperationType.REQ_AUTHENTICATION.value()
                || fidoOperationType == Constants.OperationType.REQ_TRANSACTION_CONFIRMATION.value()
            ) {
                // The result of this call arrives later through the success or failure callbacks,
                // not as a return value.
                passcodeAuthentication(passcodeVal)
            } else {
                // Local PIN steps: 200 then 201 create a PIN; 202, 203 and 204 verify the current
                // PIN and then set a confirmed new one; 205 deletes the PIN. Each step ends by
                // moving passcodeType to the next step or by showing a result dialog.
                when (passcodeType) {
                    // First entry of a new PIN; moving to 201 makes the next submission the
                    // confirmation.
                    200 -> {

                        firstPasscode = passcodeVal
                        hideKeyboard()
                        resetInput()
                        setPasscodeType(201)
                    }
                    // Creation is called only when both entries are equal; otherwise the step
                    // stays at 201 and the field is cleared.
                    201 -> {
                        confirmPasscode = passcodeVal

                        if (passcodeVal != firstPasscode) {

                            showMessageDialog(
                                R.string.request_result_result,
                                resources.getString(R.string.message_fido_not_matched_pin_number),
                                object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        dialog!!.dismiss()
                                        dialog = null
                                        progressbarShowing = false
                                        resetInput()
                                    }
                                },
                                null
                            )
                        } else {
                            passcodeCreation(passcodeVal)
                        }
                    }
                    // When verification fails, nothing changes here and the step stays at 202.
                    202 -> if (passcodeVerification(passcodeVal)) {
                        hideKeyboard()
                        resetInput()
                        currentPasscode = passcodeVal
                        setPasscodeType(203)
                        currentFragment!!.changeTextView("변경할 PIN번호를 입력해 주세요.")
                    }
                    // First entry of the new PIN; the step moves to 204 for its confirmation.
                    203 -> {
                        firstPasscode = passcodeVal
                        hideKeyboard()
                        resetInput()
                        setPasscodeType(204)
                        currentFragment!!.changeTextView("다시 한번 변경할 PIN번호를 입력해 주세요.")
                    }
                    // The new PIN must match its first entry before passcodeModification is given
                    // the verified old PIN and the new one.
                    204 -> {
                        confirmPasscode = passcodeVal

                        if (passcodeVal != firstPasscode) {

                            showMessageDialog(
                                R.string.request_result_result,
                                resources.getString(R.string.message_fido_not_matched_pin_number),
                                object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        dialog!!.dismiss()
                                        dialog = null
                                        progressbarShowing = false
                                        resetInput()
                                    }
                                },
                                null
                            )
                        } else {

                            // On success the result dialog resets the stored failure count for the
                            // current user, then closes the screen.
                            if (passcodeModification(currentPasscode, firstPasscode)) {

                                showMessageDialog(
                                    R.string.request_result_result,
                                    "PIN번호가 수정되었습니다.",
                                    object : View.OnClickListener {
                                        override fun onClick(v: View) {
                                            dialog!!.dismiss()
                                            dialog = null
                                            progressbarShowing = false

                                            // The FIDO type picks which of two separate failure
                                            // counters is reset, matching the choice in
                                            // increaseFailedCount.
                                            if (Constants.getFidoType() == 1) {
                                                mFidoUtil.initPasscodeCertAuthenticationFailedCount(
                                                    FendetraSign.userName
                                                )
                                            } else {
                                                mFidoUtil.initPasscodeAuthenticationFailedCount(
                                                    FendetraSign.userName
                                                )
                                            }
                                            finish()
                                        }
                                    },
                                    null
                                )

                            } else {

                                showMessageDialog(
                                    R.string.request_result_result,
                                    "PIN번호가 수정에 실패하였습니다.",
                                    object : View.OnClickListener {
                                        override fun onClick(v: View) {
                                            dialog!!.dismiss()
                                            dialog = null
                                            progressbarShowing = false
                                            resetInput()
                                        }
                                    },
                                    null
                                )
                            }
                        }
                    }
                    // Deletion runs only when the entry matches the current PIN, and a result
                    // dialog follows whether it succeeds or fails. A wrong entry gets the failure
                    // dialog of passcodeVerification alone, as in step 202.
                    205 -> {
                        if (!passcodeVerification(passcodeVal)) return
                        if (passcodeDeletion()) {

                            showMessageDialog(
                                R.string.request_result_result,
                                "PIN번호가 삭제 되었습니다.",
                                object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        dialog!!.dismiss()
                                        dialog = null
                                        progressbarShowing = false
                                        finish()
                                    }
                                },
                                null
                            )

                        } else {

                            showMessageDialog(
                                R.string.request_result_result,
                                "PIN번호가 삭제에 실패하였습니다.",
                                object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        dialog!!.dismiss()
                                        dialog = null
                                        progressbarShowing = false
                                        resetInput()
                                    }
                                },
                                null
                            )
                        }
                    }
                }
            }
        } else {
            // Rejected entries are kept in the field; focus returns to it and the keyboard is
            // toggled back up.
            hideKeyboard()
            passcodeInput!!.requestFocus()
            inputMethodManager!!.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private fun hideKeyboard() {
        inputMethodManager!!.hideSoftInputFromWindow(passcodeInput!!.getWindowToken(), 0)
    }

    /**
     * Returns false when any three neighbouring characters are all equal or step by exactly one in
     * either direction. For example, "123456" fails at index 2 and "111234" fails at index 2,
     * while "112233" passes because no window of three is equal or evenly stepped.
     */
    private fun isWithoutSequence(passcode: String): Boolean {
        var prev0: Char
        var prev1: Char
        var current: Char
        var sameCnt: Int
        var incCnt: Int
        var decCnt: Int
        var i: Int
        var j: Int
        i = 0
        sameCnt = 0
        incCnt = 0
        decCnt = 0
        val length = passcode.length
        var prev1Code: Int
        var prev0Code: Int
        var currentCode: Int
        val length1 = length
        j = 0

        while (j < length1) {
            // The window needs two earlier characters, so checks begin at the third character and
            // the counters stay zero before it.
            if (j >= 2) {
                prev0Code = passcode.codePointAt(j - 2)
                prev0 = prev0Code.toChar()
                prev1Code = passcode.codePointAt(j - 1)
                prev1 = prev1Code.toChar()
                currentCode = passcode.codePointAt(j)
                current = currentCode.toChar()

                // 동일한 숫자가 3번 이상 나오는지
                if (prev0 == prev1 && prev1 == current) {
                    sameCnt++
                } else {
                    sameCnt = 0
                }

                // 내림차순이 나오는지
                if (prev0 - prev1 == 1 && prev1 - current == 1) {
                    // incCnt grows when each character is one below the previous, as in "987".
                    incCnt++
                } else {
                    incCnt = 0
                }

                // 오름차순이 나오는지
                if (prev0 - prev1 == -1 && prev1 - current == -1) {
                    // decCnt grows when each character is one above the previous, as in "345".
                    decCnt++
                } else {
                    decCnt = 0
                }
            }


            // With i fixed at 0, a single matching window is enough to reject the passcode.
            if (sameCnt > i) {
                return false
            }
            if (incCnt > i || decCnt > i) {
                return false
            }
            j++
        }
        return true
    }

    /**
     * State 110 affects only the progress dialog; state 114 clears any progress shown and then
     * displays errorMessage. Other ids do nothing.
     */
    private fun handleDialogState(id: Int) {
        when (id) {
            110 -> {
                if (progressView != null) {
                    progressView!!.dismiss()
                    progressbarShowing = false
                } else {
                    progressView!!.show()
                    progressbarShowing = true
                }
            }
            // progressbarShowing is checked so that dismiss is called only when the progress view
            // was marked as shown.
            114 -> {
                if (progressbarShowing) {
                    if (progressView != null) {
                        progressView!!.dismiss()
                        progressbarShowing = false
                    }
                }


                showMessageDialog(R.string.request_result_result, errorMessage,
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            dialog!!.dismiss()
                            dialog = null
                            progressbarShowing = false
                        }
                    },
                    null
                )
            }

            else -> {
            }
        }
    }

    /**
     * Used for the back key and the toolbar home button.
     */
    private fun cancelAuthentication() {
        fidoResult = FidoResult(
            FidoErrorDefine.ErrorCode.CANCELED_TO_AUTHENTICATION_ERROR.value(),
            "CANCEL_TO_AUTHENTICATION"
        )
        intent = intent
        intent.putExtra("result", fidoResult!!.toString())
        // Cancellation is still reported as RESULT_OK, so the caller must read the "result" extra
        // to see that the user cancelled.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Adds one to the stored wrong-PIN count for userName, capped at maxErrorCount. For example,
     * with a maximum of 5, a stored 3 becomes 4 and a stored 5 stays 5; a stored value above the
     * maximum is left as it is. failedCount keeps the value read before the write.
     */
    private fun increaseFailedCount(userName: String) {

        if (Constants.getFidoType() == 1) {
            failedCount = mFidoUtil.getPasscodeCertAuthenticationFailedCount(userName)

            // At the cap the maximum is written again rather than incremented.
            if (maxErrorCount == failedCount) {
                mFidoUtil.setPasscodeCertAuthenticationFailedCount(
                    userName,
                    maxErrorCount
                )
            } else if (maxErrorCount > failedCount) {
                mFidoUtil.setPasscodeCertAuthenticationFailedCount(userName, failedCount + 1)
            }

        } else {
            failedCount = mFidoUtil.getPasscodeAuthenticationFailedCount(userName)

            if (maxErrorCount == failedCount) {
                mFidoUtil.setPasscodeAuthenticationFailedCount(userName, maxErrorCount)
            } else if (maxErrorCount > failedCount) {
                mFidoUtil.setPasscodeAuthenticationFailedCount(userName, failedCount + 1)
            }
        }
    }

    /**
     * Empties the field, returns focus to it and toggles the keyboard, so the user can type the
     * next entry at once.
     */
    private fun resetInput() {
        passcodeInput!!.setText("")
        passcodeInput!!.requestFocus()
        inputMethodManager!!.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * 비밀번호 검증
     */
    private fun validatePasscode(passcode: String): Boolean {
        // Checks run in order: empty, shorter than six characters, then the sequence rule, and the
        // first failing check sets errorMessage. There is no upper length limit, so seven or more
        // characters are checked only for sequences.
        var isValid = false
        if ("" == passcode) {
            errorMessage = "PIN번호를 입력해주세요."
        } else if (passcode.length < 6) {
            errorMessage = "6자리 PIN번호를 입력해주세요."
        } else {
            isValid = isWithoutSequence(passcode)

            if (!isValid) {
                errorMessage = "연속된 문자는 사용하실 수 없습니다."
            }
        }

        // Every rejection shows its error dialog here, so callers only have to stop on false.
        if (!isValid) {
            handleDialogState(114)
        }
        return isValid
    }

    /**
     * The back key always cancels and reports that to the caller instead of going back through the
     * flow steps.
     */
    override fun onBackPressed() {
        cancelAuthentication()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Closes the drawer and returns to MainActivity, reusing an instance already in the
            // back stack rather than stacking a new one, and then finishes this screen.
            R.id.home_img -> {
                drawerLayout!!.closeDrawer(GravityCompat.END)
                val intent = Intent(this, MainActivity::class.java)
                // CLEAR_TOP removes activities above an existing MainActivity, and
                // REORDER_TO_FRONT brings an existing instance forward.
                intent.flags =
                    (Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                            )
                startActivity(intent)
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            R.id.cancel_Img -> drawerLayout!!.closeDrawer(GravityCompat.END)
        }
    }

    /**
     * Passes fidoOperationType to the fragment as "TYPE" and creates the progress dialog once, for
     * reuse in every request. It also connects the drawer, the navigation view and the two header
     * images to this activity's listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fido)
        val args = Bundle()
        args.putInt("TYPE", fidoOperationType)
        val fm = fragmentManager
        val ft = fm.beginTransaction()
        verifyFragment = PasscodeVerifyFragment()
        verifyFragment!!.arguments = args
        ft.replace(R.id.fragment_content, verifyFragment)
        // Allowing state loss lets the commit go through even if instance state was already saved,
        // at the cost of losing it on restore.
        ft.commitAllowingStateLoss()

        progressView = DialogProgressView(this)
        progressView!!.setTitle(R.string.request_fido)
        progressView!!.setDialogMsg(resources.getString(R.string.processing_request_fido_result))
        val window = progressView!!.window
        // A transparent window background lets only the custom progress layout show.
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        drawerLayout = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        val navigationView = findViewById<View>(R.id.nav_view) as NavigationView
        navigationView.setNavigationItemSelectedListener(this)
        menuTitle = findViewById<View>(R.id.tv_menu_title) as TextView
        homeImg = findViewById<View>(R.id.home_img) as ImageView
        homeImg!!.setOnClickListener(this)
        cancelImg = findViewById<View>(R.id.cancel_Img) as ImageView
        cancelImg!!.setOnClickListener(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Dismisses every dialog this activity may own before the activity goes, so no dialog window
     * stays attached to a dead activity.
     */
    override fun onDestroy() {
        if (alertDialog != null) {
            alertDialog!!.dismiss()
        }
        if (progressView != null) {
            progressView!!.dismiss()
        }

        dialog?.dismiss()
        super.onDestroy()
    }

    /**
     * A status of 0 is ignored. The first when picks a message and, for statuses 109, 113 and 118,
     * raises the stored failure count. The second when decides whether to finish with a result or
     * keep the screen open for another try.
     */
    override fun onFIDOAuthenticationFailed(statusCode: Int, statusMessage: String) {
        if (statusCode != 0) {
            var errorMsg: String? = null
            // Statuses not listed here leave errorMsg null, and the dialog then shows an empty
            // message.
            when (statusCode) {
                104 -> errorMsg = "PIN번호 인증 중 사용자가 인증을 취소하였습니다."
                107 -> errorMsg = "PIN번호 인증 중 터치 영역이 아닌 다른 영역을 터치하였습니다."
                109 -> {
                    val userName = Constants.getUserName()

                    increaseFailedCount(userName)

                    // failedCount + 1 shows the count just written. For example, with a stored 2
                    // and a maximum of 5, increaseFailedCount writes 3 and the message reads 3 /
                    // 5.
                    errorMsg = "등록된 PIN번호가 아닙니다.\n"
                        .plus("다시 입력해 주세요.\n\n")
                        .plus("오류횟수 ").plus(failedCount + 1)
                        .plus(" / ").plus(maxErrorCount).plus(" 회 오류\n\n")
                        .plus(maxErrorCount).plus("회 입력 오류 시\n")
                        .plus("PIN번호 앱 정보 초기화가 됩니다.")
                }
                112 -> errorMsg = "등록되지 않은 PIN번호입니다.\n"
                    .plus("스마트폰에서 먼저 PIN번호를 등록해주세요.")
                113 -> {
                    val userName = Constants.getUserName()

                    increaseFailedCount(userName)

                    errorMsg = "PIN번호 ".plus(maxErrorCount)
                        .plus("회 오류로 인하여\n앱 정보 초기화 됩니다.\n\n")
                        .plus("(PIN번호 및 인증서\n재등록이 필요합니다.)")
                }
                118 -> {
                    val userName = Constants.getUserName()

                    increaseFailedCount(userName)

                    errorMsg = "PIN번호 등록에 실패하였습니다."
                }
            }
            // Status 104 finishes at once with a cancellation result, and 113 finishes after its
            // dialog is confirmed. Every other status shows a dialog and clears the field for
            // another try.
            when (statusCode) {
                104 -> {
                    lastStatusMessage = errorMsg
                    fidoResult = FidoResult(
                        FidoErrorDefine.ErrorCode.CANCELED_TO_AUTHENTICATION_ERROR.value(),
                        "CANCEL_TO_AUTHENTICATION"
                    )
                    val intent = intent
                    intent.putExtra("result", fidoResult!!.toString())
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                113 -> {
                    // Skipped when the same lockout message was the last one handled, so repeated
                    // 113 callbacks show a single dialog.
                    if (errorMsg != lastStatusMessage) {
                        lastStatusMessage = errorMsg
                        fidoResult = FidoResult(
                            FidoErrorDefine.ErrorCode.IS_NOT_TRY_FINGERPRINT_AUTHENTICATE.value(),
                            "CAN'T USE FINGERPRINT AUTHENTICATION"
                        )

                        showMessageDialog(R.string.request_result_result, errorMsg,
                            object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    dialog!!.dismiss()
                                    val intent = intent
                                    intent.putExtra("result", fidoResult!!.toString())
                                    setResult(Activity.RESULT_OK, getIntent())
                                    finish()
                                }
                            },
                            null
                        )
                    }
                }
                else -> {
                    // The field is cleared only after the user confirms the dialog, not when the
                    // error first appears.
                    lastStatusMessage = errorMsg

                    showMessageDialog(R.string.request_result_result, errorMsg,
                        object : View.OnClickListener {
                            override fun onClick(v: View) {
                                dialog!!.dismiss()
                                hideKeyboard()
                                resetInput()
                            }
                        },
                        null
                    )
                }
            }
        }
    }

    /**
     * Passes state 110 to handleDialogState, then hands over to the inherited
     * afterOperationSuccess to finish the operation.
     */
    override fun onFIDOAuthenticationSuccess() {
        handleDialogState(110)
        afterOperationSuccess()
    }

    /**
     * Any drawer item only closes the drawer; nothing acts on the item that was selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        drawerLayout!!.closeDrawer(GravityCompat.END)
        return true
    }

    /**
     * The menu action opens or closes the end drawer. The toolbar home button cancels the same way
     * as the back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_menu) {
            if (drawerLayout != null) {
                if (drawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                    drawerLayout!!.closeDrawer(GravityCompat.END)
                } else {
                    drawerLayout!!.openDrawer(GravityCompat.END)
                }
            } else {
                drawerLayout!!.openDrawer(GravityCompat.END)
            }

            return true
        } else if (id == android.R.id.home) {
            // After onBackPressed has finished the activity, the call still falls through to the
            // superclass.
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        progressView?.dismiss()
    }

    /**
     * Runs on every resume, so the prompt and title are set again and the banner download is
     * retried while the list stays empty.
     */
    override fun onResume() {
        super.onResume()
        // The fragment added in onCreate is looked up again here because handlePasscodeInput
        // changes its prompt through this reference.
        currentFragment =
            this.fragmentManager.findFragmentById(R.id.fragment_content) as PasscodeVerifyFragment?

        if (passcodeType == 202) {
            // Step 202 starts the change flow; without a stored SECURE_PASSCODE value there is
            // nothing to verify, so a dialog is shown and the screen closes.
            menuTitle!!.text = resources.getString(R.string.label_fido_modify_passcode)
            currentFragment!!.changeTextView(resources.getString(R.string.message_fido_enter_registered_passcode))

            val secure_pw = mFidoUtil.getSharedPreferenceData("SECURE_PASSCODE")

            if (secure_pw == null) {
                showMessageDialog(
                    R.string.request_result_result,
                    resources.getString(R.string.message_fido_not_registered_passcode),
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            dialog!!.dismiss()
                            this@PasscodeActivity.finish()
                        }
                    },
                    null
                )
            }
        } else if (Constants.getFidoType() == 1) {
            // FIDO type 1 and all other types differ here only in the title strings; the prompts
            // are the same.
            if (fidoOperationType == Constants.OperationType.REQ_REGISTRATION.value()) {
                currentFragment!!.changeTextView(resources.getString(R.string.message_fido_enter_passcode_to_register))
                menuTitle!!.text =
                    resources.getString(R.string.label_fido_registe_k_fido_passcode)
            } else if (fidoOperationType == Constants.OperationType.REQ_AUTHENTICATION.value()
                || fidoOperationType == Constants.OperationType.REQ_TRANSACTION_CONFIRMATION.value()
            ) {
                currentFragment!!.changeTextView(resources.getString(R.string.message_fido_enter_registered_passcode))
                menuTitle!!.text =
                    resources.getString(R.string.label_fido_authenticate_k_fido_passcode)
            } else if (fidoOperationType == Constants.OperationType.REQ_DEREGISTRATION.value()) {
                menuTitle!!.text =
                    resources.getString(R.string.label_fido_deregiste_k_fido_passcode)
            }
        } else {
            // Deregistration sets a title but leaves the fragment prompt unchanged.
            if (fidoOperationType == Constants.OperationType.REQ_REGISTRATION.value()) {
                currentFragment!!.changeTextView(resources.getString(R.string.message_fido_enter_passcode_to_register))
                menuTitle!!.text =
                    resources.getString(R.string.label_fido_registe_pure_fido_passcode)
            } else if (fidoOperationType == Constants.OperationType.REQ_AUTHENTICATION.value()
                || fidoOperationType == Constants.OperationType.REQ_TRANSACTION_CONFIRMATION.value()
            ) {
                currentFragment!!.changeTextView(resources.getString(R.string.message_fido_enter_registered_passcode))
                menuTitle!!.text =
                    resources.getString(R.string.label_fido_authenticate_pure_fido_passcode)
            } else if (fidoOperationType == Constants.OperationType.REQ_DEREGISTRATION.value()) {
                menuTitle!!.text =
                    resources.getString(R.string.label_fido_deregiste_pure_fido_passcode)
            }
        }

        // Starts a background download of banner data only while no banners are loaded, naming the
        // saved file from a string resource.
        if (FendetraSign.bannerADList.isEmpty()) {

            val fileName = resources.getString(R.string.label_unisign_banner_ad_name)
            val url = "https://banner.example/ADBanner/json/bannerAdData.json"

            val adTask: DataDownloaderTask =
                DataDownloaderTask(this, url, fileName)
            adTask.execute()
        }
    }

    /**
     * Public entry for submitting the current field. The caller supplies the keyboard manager and
     * the field, and both are cached for the later keyboard and reset helpers.
     */
    fun passcodeOperation(inputMethodManager: InputMethodManager, currentPinNoView: EditText) {
        handlePasscodeInput(inputMethodManager, currentPinNoView)
    }
}
