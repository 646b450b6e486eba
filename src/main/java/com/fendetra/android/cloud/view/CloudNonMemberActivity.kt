/*
 * Runs a transparent activity whose only screen is a dialog where the user types a six-digit
 * passcode, one character per field, and reports the outcome through setResult before finishing.
 * onCreate builds the progress dialog and keyboard manager, then initialize shows PasscodeDialog,
 * whose bindViews inflates the layout and fills the activity's view fields, so those fields stay
 * null until that dialog exists. Each field's TextWatcher rebuilds the passcode with
 * collectPasscode when a character arrives, moves focus onward, and once six characters are
 * collected calls passcodeOperation to validate and check it. A mismatch shows an alert and clears
 * the fields; a match swaps in the success layout, whose button returns RESULT_OK. Back presses
 * and any dismissal of the dialog while passcodeDialogShown is true end with RESULT_CANCELED and a
 * FidoResult string in the "result" extra.
 */
package com.fendetra.android.cloud.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.fendetra.android.R
import com.fendetra.android.view.custom.DialogProgressView
import com.fendetra.fidota.error.FidoErrorDefine
import com.fendetra.fidota.error.FidoResult

class CloudNonMemberActivity : CloudBasisActivity() {

    /**
     * Both layouts sit inside the dialog's content view and are assigned in
     * PasscodeDialog.bindViews, which is why every later use goes through !!.
     */
    private var passcodeLayout: LinearLayout? = null
    private var successLayout: LinearLayout? = null

    private var messageView: TextView? = null
    /**
     * Six single-character fields; collectPasscode joins them in order 1 to 6, skipping empty
     * ones.
     */
    private var passcode1View: EditText? = null
    private var passcode2View: EditText? = null
    private var passcode3View: EditText? = null
    private var passcode4View: EditText? = null
    private var passcode5View: EditText? = null
    private var passcode6View: EditText? = null
    private var authButton: Button? = null
    private var progressView: DialogProgressView? = null
    private var menuTitleView: TextView? = null
    private var inputMethodManager: InputMethodManager? = null
    private var passcodeDialog: PasscodeDialog? = null
    private var fidoResult: FidoResult? = null

    /**
     * Last value built by collectPasscode; it is reset to an empty string at the start of each
     * rebuild, so no characters from an earlier rebuild remain.
     */
    private var passcode : String? = null
    /**
     * Marks whether the progress dialog counts as visible, so state 114 dismisses it only when it
     * was shown.
     */
    private var showProgressbar = false
    /**
     * Set true on show; PasscodeDialog.dismiss reads it before dismissPasscodeDialog clears it, so
     * dismissing through that method, a cancel or a touch outside all reach cancelAuthentication.
     */
    private var passcodeDialogShown = false

    /**
     * Called at the end of onCreate, after progressView and inputMethodManager exist; showing the
     * dialog here is what creates and binds every passcode view.
     */
    override fun initialize() {
        showPasscodeDialog()
    }

    /**
     * Dismissing the dialog first means its dismiss override runs while passcodeDialogShown is
     * still true, so it calls cancelAuthentication, which sets RESULT_CANCELED and calls finish.
     */
    override fun onDestroy() {
        dismissPasscodeDialog()
        if (progressView != null) {
            progressView!!.dismiss()
            progressView = null
        }
        // mPopupDlg holds the alert opened by alertDialogShow; nulling it lets later checks see
        // that no alert is open.
        if (mPopupDlg != null) {
            mPopupDlg!!.dismiss()
            mPopupDlg = null
        }
        super.onDestroy()
    }

    /**
     * Back on the activity window always ends with RESULT_CANCELED rather than just closing.
     */
    override fun onBackPressed() {
        cancelAuthentication()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With a transparent background only the passcode dialog shows over the previous screen.
        window.setBackgroundDrawableResource(android.R.color.transparent)

        // Created once here; it is shown or hidden only through handleStateChange, onPause and
        // onDestroy, and its own window is made transparent as well.
        progressView = DialogProgressView(this)
                .apply {
                    setTitle(R.string.request_fido)
                    dialogMsg = resources.getString(R.string.processing_request_fido_result)
                    this.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                }

        // Used to hide the keyboard after a match and in clearPasscodeFields.
        inputMethodManager = this
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager


        // Must come last, because the dialog's views are bound during initialize.
        initialize()
    }

    /**
     * Hides the progress dialog on leaving the screen; showProgressbar is left unchanged.
     */
    override fun onPause() {
        super.onPause()
        if (progressView != null)
            progressView!!.dismiss()
    }

    /**
     * Proceeds only if validatePasscode accepts the value; when it rejects, state 114 has already
     * shown the error alert.
     */
    private fun verifyPasscode() {
        if (validatePasscode(passcode)) {
            handleStateChange(110)
            var isNormal = false
            if(passcode.equals("123456") == true){
                isNormal = true
            }
            // On mismatch the alert's button closes the alert and empties all six fields so the
            // user can type again, while the passcode dialog stays open.
            if (!isNormal ) {
                val errorMsg = resources.getString(R.string.message_fido_not_matched_pin_number)
                alertDialogShow(R.string.request_result_result, errorMsg, View.OnClickListener { view ->
                    mPopupDlg!!.dismiss()
                    mPopupDlg = null
                    showProgressbar = false

                    //입력된 패스코드 정보를 삭제한다.
                    clearPasscodeFields()
                }, null)
            } else {
                // On match the keyboard is hidden using the first field's window token and the
                // success layout replaces the passcode layout inside the same dialog.
                passcodeLayout!!.visibility = View.GONE

                //비밀번호 입력값 확인 후 키보드는 내린다.
                inputMethodManager!!.hideSoftInputFromWindow(passcode1View!!.windowToken, 0)

                //패스코드 입력정보 레이아웃을 감추고 인증 결과 레이아웃을 표시한다.
                passcodeLayout!!.visibility = View.GONE
                successLayout!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * An existing PasscodeDialog is reused, so views are bound only once; back and touches outside
     * cancel it, and a cancel goes through dismiss and therefore through cancelAuthentication.
     */
    private fun showPasscodeDialog() {
        if (passcodeDialog == null) {
            passcodeDialog = PasscodeDialog(this)
        }

        val dialog = passcodeDialog!!

        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        dialog.show()
        passcodeDialogShown = true
    }

    /**
     * The blur flag is added to the activity window, then the dialog is dismissed; because the
     * flag is still true during dismiss, this path also cancels authentication and finishes the
     * activity.
     */
    private fun dismissPasscodeDialog() {
        window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
        if (passcodeDialog != null) {
            passcodeDialog!!.dismiss()
            passcodeDialogShown = false
        }

    }

    /**
     * 사용자 비밀번호 입력창에 기 입력된 내역을 삭제한다.
     * 또한 입력포커스를 첫번째 비밀번호 입력필드에 위치시킨다.
     */
    private fun clearPasscodeFields() {
        //키보드를 감춘다.
        inputMethodManager!!.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)

        //입력정보를 삭제한다.
        passcode1View!!.setText("")
        // Each setText fires that field's TextWatcher with length 0, which every watcher ignores,
        // so clearing never starts verification.
        passcode2View!!.setText("")
        passcode3View!!.setText("")
        passcode4View!!.setText("")
        passcode5View!!.setText("")
        passcode6View!!.setText("")

        passcode1View!!.requestFocus()
    }

    /**
     * Called by each field's TextWatcher once the collected passcode reaches six characters.
     */
    fun passcodeOperation() {
        verifyPasscode()
    }

    /**
     * 사용자의 비밀번호 입력항목으로부터 loginPIN을 생성한다.
     *
     * @return 사용자가 입력한 로컬 인증자의 비밀번호 정보
     */
    private fun collectPasscode(): String? {

        // Starts empty and appends each non-empty field in order; for example fields 1, 2 and 4
        // holding 3, 7 and 9 give "379", length 3, so the watcher moves focus instead of
        // verifying.
        passcode = ""
        if (passcode1View != null) {
            if (passcode1View!!.text.length > 0)
                passcode = passcode1View!!.text.toString()
        }
        if (passcode2View != null) {
            if (passcode2View!!.text.length > 0)
                passcode = passcode + passcode2View!!.text.toString()
        }
        if (passcode3View != null) {
            if (passcode3View!!.text.length > 0)
                passcode = passcode + passcode3View!!.text.toString()
        }
        if (passcode4View != null) {
            if (passcode4View!!.text.length > 0)
                passcode = passcode + passcode4View!!.text.toString()
        }
        if (passcode5View != null) {
            if (passcode5View!!.text.length > 0)
                passcode = passcode + passcode5View!!.text.toString()
        }
        if (passcode6View != null) {
            if (passcode6View!!.text.length > 0)
                passcode = passcode + passcode6View!!.text.toString()
        }
        return passcode
    }

    /**
     * 사용자가 입력한 비밀번호 형태가 올바른지 검사한다.
     *
     * @param passcode
     * 사용자 입력 비밀번호
     * @return 사용자가 입력한 비밀번호가 올바른지 여부
     */
    private fun validatePasscode(passcode: String?): Boolean {
        // Null or empty gives the first message and one to five characters the second; only a
        // lower bound is checked. The message is stored in mErrorMessage before state 114 reads it
        // with !!.
        var isValid = true
        if (passcode == null || passcode.length == 0) {
            mErrorMessage = "PIN번호를 입력해주세요."
            isValid = false
        } else if (passcode.length < 6) {
            mErrorMessage = "6자리 PIN번호를 입력해주세요."
            isValid = false
        }

        if (!isValid) {
            handleStateChange(114)
        }

        return isValid
    }

    private fun handleStateChange(state: Int) {
        when (state) {
            110 -> showProgressbar = if (progressView != null) {
                progressView!!.dismiss()
                false
            } else {
                progressView!!.show()
                true
            }

            // Failure path: the progress dialog is closed only when marked shown, then
            // mErrorMessage is shown, and the alert's button reopens the passcode dialog through
            // showPasscodeDialog.
            114 -> {
                // 사용자 인증에 실패한 경우
                if (showProgressbar) {
                    if (progressView != null) {
                        progressView!!.dismiss()
                        showProgressbar = false
                    }
                }

                alertDialogShow(R.string.request_result_result, mErrorMessage!!, View.OnClickListener { view ->
                    mPopupDlg!!.dismiss()
                    showProgressbar = false

                    showPasscodeDialog()
                }, null)
            }

            // Shows the same alert without reopening the passcode dialog, and clears mPopupDlg
            // after dismissing it.
            124 -> alertDialogShow(R.string.request_result_result, mErrorMessage!!, View.OnClickListener { view ->
                mPopupDlg!!.dismiss()
                mPopupDlg = null
                showProgressbar = false
            }, null)
        }
    }

    private fun cancelAuthentication() {
        // The result extra is the FidoResult's toString form, added to the activity's own launch
        // intent before it is returned with RESULT_CANCELED.
        fidoResult = FidoResult(FidoErrorDefine.ErrorCode.CANCELED_TO_AUTHENTICATION_ERROR.value(), "CANCEL_TO_AUTHENTICATION")

        val intent = intent
        intent.putExtra("result", fidoResult!!.toString())

        setResult(RESULT_CANCELED, intent)
        finish()
    }


    /**
     * Inner class so it can assign the activity's view fields and call its methods; construction
     * binds the views at once.
     */
    private inner class PasscodeDialog(context: Context) : Dialog(context), View.OnKeyListener {
        init {
            bindViews()
        }

        private fun bindViews() {

            // Inflated with no parent; the lookups below assign the activity's fields, so every
            // later !! on these views relies on this having run.
            val bodyView = layoutInflater.inflate(R.layout.content_cloud_non_member, null)
            setContentView(bodyView)

            menuTitleView = bodyView.findViewById(R.id.item_title)
            messageView = bodyView.findViewById(R.id.item_subtitle)
            passcodeLayout = bodyView.findViewById(R.id.passcode_view)
            successLayout = bodyView.findViewById(R.id.success_view)
            // Hidden until a matching passcode is entered.
            successLayout!!.visibility = View.GONE

            passcode1View = bodyView.findViewById(R.id.et_passcode1)

            passcode2View = bodyView.findViewById(R.id.et_passcode2)

            passcode3View = bodyView.findViewById(R.id.et_passcode3)

            passcode4View = bodyView.findViewById(R.id.et_passcode4)

            passcode5View = bodyView.findViewById(R.id.et_passcode5)

            passcode6View = bodyView.findViewById(R.id.et_passcode6)


            // Button in the success layout; returns RESULT_OK with the unchanged launch intent.
            authButton = bodyView.findViewById<Button>(R.id.bt_non_member_auth)!!

            authButton!!.setOnClickListener {  view ->

                val intent = intent
                setResult(RESULT_OK, intent)
                finish()
            }

            passcode1View!!.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
                // Acts only when the field holds exactly one character, so clearing does nothing;
                // with six characters collected it verifies, otherwise it moves focus to the next
                // field.
                override fun afterTextChanged(s: Editable) {
                    if (s.length == 1) {
                        passcode = collectPasscode()

                        if (passcode!!.length == 6)
                            passcodeOperation()
                        else
                            passcode2View!!.requestFocus()
                    }

                }
            })
            passcode2View!!.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun afterTextChanged(s: Editable) {
                    if (s.length == 1) {
                        passcode = collectPasscode()
                        if (passcode!!.length == 6)
                            passcodeOperation()
                        else
                            passcode3View!!.requestFocus()
                    }

                }
            })

            passcode3View!!.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun afterTextChanged(s: Editable) {
                    if (s.length == 1) {
                        passcode = collectPasscode()
                        if (passcode!!.length == 6)
                            passcodeOperation()
                        else
                            passcode4View!!.requestFocus()
                    }
                }
            })

            passcode4View!!.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun afterTextChanged(s: Editable) {
                    if (s.length == 1) {
                        passcode = collectPasscode()

                        if (passcode!!.length == 6)
                            passcodeOperation()
                        else
                            passcode5View!!.requestFocus()
                    }

                }
            })

            passcode5View!!.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun afterTextChanged(s: Editable) {
                    if (s.length == 1) {
                        passcode = collectPasscode()

                        if (passcode!!.length == 6)
                            passcodeOperation()
                        else
                            passcode6View!!.requestFocus()
                    }

                }
            })

            passcode6View!!.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun afterTextChanged(s: Editable) {
                    // With fewer than six characters collected, focus stays on this last field.
                    if (s.length == 1) {
                        passcode = collectPasscode()
                        if (passcode!!.length == 6)
                            passcodeOperation()
                        else
                            passcode6View!!.requestFocus()
                    }

                }
            })

        }


        /**
         * super.dismiss runs first, then cancelAuthentication if the flag is still true, so any
         * dismissal while shown finishes the activity with RESULT_CANCELED.
         */
        override fun dismiss() {
            super.dismiss()

            // 사용자가 비밀번호 입력 대화창을 취소한 경우
            if (passcodeDialogShown) {
                cancelAuthentication()
            }
        }

        /**
         * Keeps the flag true for every show, including the reopen from the state 114 alert.
         */
        override fun show() {
            super.show()
            passcodeDialogShown = true
        }


        override fun isShowing(): Boolean {
            return super.isShowing()
        }

        /**
         * Back dismisses and so cancels. Delete moves focus one field back and empties that
         * earlier field; since the checks run from field 2 upward and focus only moves down, each
         * press moves once, e.g. focus on field 4 goes to field 3 and clears it.
         */
        override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissPasscodeDialog()
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (passcode2View!!.hasFocus()) {
                    passcode1View!!.requestFocus()
                    passcode1View!!.setText(null)
                }
                if (passcode3View!!.hasFocus()) {
                    passcode2View!!.requestFocus()
                    passcode2View!!.setText(null)
                }
                if (passcode4View!!.hasFocus()) {
                    passcode3View!!.requestFocus()
                    passcode3View!!.setText(null)
                }
                if (passcode5View!!.hasFocus()) {
                    passcode4View!!.requestFocus()
                    passcode4View!!.setText(null)
                }
                if (passcode6View!!.hasFocus()) {
                    passcode5View!!.requestFocus()
                    passcode5View!!.setText(null)
                }

                // Delete is consumed even when focus is on field 1 and nothing changes.
                return true
            }

            return false
        }

        /**
         * Back on fields 2 to 6 steps focus one field back; back on any view is consumed, and
         * other keys return false so they pass through.
         */
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (v.id == R.id.et_passcode2)
                    passcode1View!!.requestFocus()
                if (v.id == R.id.et_passcode3)
                    passcode2View!!.requestFocus()
                if (v.id == R.id.et_passcode4)
                    passcode3View!!.requestFocus()
                if (v.id == R.id.et_passcode5)
                    passcode4View!!.requestFocus()
                if (v.id == R.id.et_passcode6)
                    passcode5View!!.requestFocus()

                return true
            }
            return false
        }
    }
}
