/*
 * Runs a six-digit PIN entry screen as an activity built on PasscodeManager, collecting digits in
 * a custom dialog and sending them to registration, authentication or local PIN management calls.
 * onCreate prepares a progress dialog and opens PasscodeDialog, whose six single-digit fields each
 * watch for input; once six digits are present, processPasscode validates them and branches on
 * fidoOperationType, or on passcodeType for local management, which steps 200→201 and 202→203→204
 * across successive entries. Outcomes arrive through the onFIDOAuthenticationSuccess and
 * onFIDOAuthenticationFailed overrides or direct boolean returns, and are reported with dialogs
 * from showMessageDialog. Every setResult here uses RESULT_OK, with any FidoResult carried as a
 * string in the intent's "result" extra.
 */
package com.fendetra.android.cloud.view

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.fendetra.android.R
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.view.custom.DialogProgressView
import com.fendetra.fidota.auth.PasscodeManager
import com.fendetra.fidota.common.Constants
import com.fendetra.fidota.error.FidoErrorDefine
import com.fendetra.fidota.error.FidoResult

class CloudPasscodeActivity : PasscodeManager() {

    /**
     * Set by showPasscodeDialog and PasscodeDialog.show, and cleared by hidePasscodeDialog only
     * after dismiss has returned; PasscodeDialog.dismiss reads it to decide whether closing the
     * dialog also finishes the activity, so with this order every dismiss of a shown dialog ends
     * the activity.
     */
    private var passcodeDialogShown: Boolean = false
    private lateinit var passcodeLayout: LinearLayout
    private lateinit var imageLayout: LinearLayout
    private lateinit var messageView: TextView
    private lateinit var passcodeInput1: EditText
    private lateinit var passcodeInput2: EditText
    private lateinit var passcodeInput3: EditText
    private lateinit var passcodeInput4: EditText
    private lateinit var passcodeInput5: EditText
    private lateinit var passcodeInput6: EditText

    /**
     * The message dialog most recently opened by showMessageDialog; each button listener dismisses
     * it through this field, so it must be non-null when a button is pressed.
     */
    private var alertDialog: DialogInterface? = null
    private var progressView: DialogProgressView? = null
    private lateinit var menuTitleView: TextView
    private lateinit var inputMethodManager: InputMethodManager
    private var passcodeDialog: PasscodeDialog? = null

    /**
     * Assigned only on cancel and on status 113, right before it is written into the result extra;
     * being lateinit, it must not be read before one of those paths sets it.
     */
    private lateinit var fidoResult: FidoResult
    private var errorMessage: String? = null
    /**
     * The concatenated digits, refreshed by each TextWatcher and cleared by hideKeyboard.
     */
    private var enteredPasscode: String? = null
    /**
     * oldPasscode survives from the 202 step to the 204 step, newPasscode holds the first entry
     * that the next, confirming entry must equal, and confirmPasscode takes that second entry for
     * the comparison.
     */
    private var oldPasscode: String? = null
    private var newPasscode: String? = null
    private var confirmPasscode: String? = null

    /**
     * Holds the stored failure count as read before incrementFailedCount writes the next value,
     * which is why the 109 message displays failedCount + 1.
     */
    private var failedCount: Int = 0

    /**
     * Tracks whether progressView is up, so state 114 only dismisses it when it was shown.
     */
    private var progressShowing: Boolean = false

    /**
     * Remembers the last message built in onFIDOAuthenticationFailed, so a repeated 113 callback
     * with identical text does not open a second dialog or finish twice.
     */
    private var lastErrorMessage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A transparent window background leaves only the dialogs visible over the previous
        // screen.
        window.setBackgroundDrawableResource(android.R.color.transparent)

        val bundle = Bundle()
        bundle.putInt("TYPE", fidoOperationType)

        // The progress dialog is only created here; it is dismissed from showDialogForState,
        // onPause and onDestroy.
        progressView = DialogProgressView(this)
        progressView!!.setTitle(R.string.request_fido)
        progressView!!.setDialogMsg(resources.getString(R.string.processing_request_fido_result))
        progressView!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // inputMethodManager is lateinit and used by hideKeyboard and resetInputFields, so it is
        // set before the dialog whose watchers call those methods is shown.
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        showPasscodeDialog()
    }

    /**
     * Builds a custom-layout dialog: a two-button dialog_option layout when noListener is given,
     * otherwise a single-button dialog_confirm layout. The buttons come from the inflated view
     * rather than the builder, so they don't close the dialog by themselves; every listener passed
     * in dismisses alertDialog explicitly.
     */
    @SuppressLint("InflateParams")
    private fun showMessageDialog(title: Int, msg: String?, okListener: View.OnClickListener, noListener: View.OnClickListener?) {
        val inflater = LayoutInflater.from(this)
        val builder = AlertDialog.Builder(this)

        val view: View
        val tvTitle: TextView
        val tvContent: TextView

        if (noListener != null) {
            view = inflater.inflate(R.layout.dialog_option, null)
            tvTitle = view.findViewById<TextView>(R.id.dialog_title)!!
            tvContent = view.findViewById<TextView>(R.id.dialog_content_msg)!!

            val mOkBtn = view.findViewById<Button>(R.id.dialog_commit_btn)!!
            val mNoBtn = view.findViewById<Button>(R.id.dialog_cancel_btn)!!
            mOkBtn.setOnClickListener(okListener)
            mNoBtn.setOnClickListener(noListener)
        } else {
            view = inflater.inflate(R.layout.dialog_confirm, null)
            tvTitle = view.findViewById<TextView>(R.id.dialog_title)!!
            tvContent = view.findViewById<TextView>(R.id.dialog_content_msg)!!

            val mOkBtn = view.findViewById<Button>(R.id.dialog_commit_btn)!!
            mOkBtn.setOnClickListener(okListener)
        }

        tvTitle.setText(title)
        tvContent.text = msg

        builder.setView(view)
        builder.setCancelable(true)
        builder.create()

        // Showing a dialog on a finishing activity fails for lack of a valid window, so the show
        // is skipped and alertDialog keeps its previous value.
        if (!isFinishing) {
            alertDialog = builder.show()
        }
    }

    /**
     * Entry point used by every field watcher once six digits are present; the input method
     * manager is passed through and stored again.
     */
    fun passcodeOperation(inputMethodManager: InputMethodManager) {
        processPasscode(inputMethodManager)
    }

    private fun processPasscode(inputMethodManager: InputMethodManager) {
        this.inputMethodManager = inputMethodManager

        // On failure validatePasscode has already opened the state-114 error dialog, so this
        // branch only hides the keyboard.
        if (validatePasscode(enteredPasscode)) {

            showDialogForState(110)
            if (fidoOperationType == Constants.OperationType.REQ_REGISTRATION.value()) {

                // Registration takes two entries: the first lands in the else branch as
                // newPasscode, the second is compared with it. For 482915 then 482915
                // passcodeRegistration runs; for 482915 then 482916 the mismatch dialog appears
                // and the fields clear, while newPasscode is kept, so the next entry is compared
                // against 482915 again.
                if (!TextUtils.isEmpty(newPasscode)) {
                    confirmPasscode = enteredPasscode

                    if (confirmPasscode != newPasscode) {
                        showMessageDialog(R.string.request_result_result, resources.getString(R.string.message_fido_not_matched_pin_number), object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                alertDialog!!.dismiss()
                                alertDialog = null
                                progressShowing = false
                                resetInputFields()
                            }
                        }, null)
                    } else {
                        passcodeRegistration(enteredPasscode)
                    }
                } else {
                    newPasscode = enteredPasscode

                    // hideKeyboard nulls enteredPasscode before resetInputFields empties the
                    // fields, so the first entry is kept only in newPasscode.
                    hideKeyboard()
                    resetInputFields()
                }
            } else if (fidoOperationType == Constants.OperationType.REQ_AUTHENTICATION.value() || fidoOperationType == Constants.OperationType.REQ_TRANSACTION_CONFIRMATION.value()) {
                // Authentication and transaction confirmation share passcodeAuthentication; the
                // outcome arrives through the onFIDO callbacks below.
                passcodeAuthentication(enteredPasscode)
            } else {
                // Any other operation type runs local management steps chosen by passcodeType; a
                // step that needs another entry clears the fields and advances passcodeType, so
                // the next six digits land in the following case.
                when (passcodeType) {
                    // new passcode entered for creation
                    200 -> {
                        newPasscode = enteredPasscode
                        hideKeyboard()
                        resetInputFields()
                        passcodeType = 201
                    }

                    // creation confirmed
                    201 -> {
                        confirmPasscode = enteredPasscode

                        if (confirmPasscode != newPasscode) {
                            showMessageDialog(R.string.request_result_result, resources.getString(R.string.message_fido_not_matched_pin_number), object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    alertDialog!!.dismiss()
                                    alertDialog = null
                                    progressShowing = false
                                    resetInputFields()
                                }
                            }, null)
                        } else {
                            passcodeCreation(enteredPasscode)
                        }
                    }

                    // current passcode verified before modification
                    202 -> if (passcodeVerification(enteredPasscode)) {
                        // Only a verified current PIN is stored as oldPasscode and advances the
                        // flow to 203; when verification returns false nothing is reset here and
                        // passcodeType stays 202.
                        oldPasscode = enteredPasscode
                        hideKeyboard()
                        resetInputFields()
                        passcodeType = 203
                    }

                    // new passcode entered for modification
                    203 -> {
                        newPasscode = enteredPasscode
                        hideKeyboard()
                        resetInputFields()
                        passcodeType = 204
                    }

                    // modification confirmed
                    204 -> {
                        confirmPasscode = enteredPasscode
                        if (confirmPasscode != newPasscode) {
                            showMessageDialog(R.string.request_result_result, resources.getString(R.string.message_fido_not_matched_pin_number), object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    alertDialog!!.dismiss()
                                    alertDialog = null
                                    progressShowing = false
                                    resetInputFields()
                                }
                            }, null)
                        } else {
                            // Receives the PIN verified at step 202 and the new PIN confirmed at
                            // step 204.
                            if (passcodeModification(oldPasscode, newPasscode)) {
                                showMessageDialog(R.string.request_result_result, "PIN번호가 수정되었습니다.", object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        alertDialog!!.dismiss()
                                        alertDialog = null
                                        progressShowing = false

                                        // After a successful change the current user's failure
                                        // counter is reset, using the counter family selected by
                                        // getFidoType, and then the activity finishes.
                                        if (Constants.getFidoType() == 1) {
                                            mFidoUtil.initPasscodeCertAuthenticationFailedCount(FendetraSign.getUserName())
                                        } else {
                                            mFidoUtil.initPasscodeAuthenticationFailedCount(FendetraSign.getUserName())
                                        }

                                        finish()
                                    }
                                }, null)
                            } else {
                                showMessageDialog(R.string.request_result_result, "PIN번호가 수정에 실패하였습니다.", object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        alertDialog!!.dismiss()
                                        alertDialog = null
                                        progressShowing = false
                                        resetInputFields()
                                    }
                                }, null)
                            }
                        }
                    }

                    // deletion
                    205 -> if (!passcodeVerification(enteredPasscode)) return else if (passcodeDeletion()) {
                        // Deletion runs only when the entry matches the current PIN; a wrong entry
                        // gets the failure dialog of passcodeVerification alone, as in step 202.
                        showMessageDialog(R.string.request_result_result, "PIN번호가 삭제 되었습니다.", object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                alertDialog!!.dismiss()
                                alertDialog = null
                                progressShowing = false
                                finish()
                            }
                        }, null)
                    } else {
                        showMessageDialog(R.string.request_result_result, "PIN번호가 삭제에 실패하였습니다.", object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                alertDialog!!.dismiss()
                                alertDialog = null
                                progressShowing = false
                                resetInputFields()
                            }
                        }, null)
                    }
                }
            }
        } else {
            hideKeyboard()
        }
    }

    /**
     * Also nulls enteredPasscode so an earlier entry cannot be reprocessed; passcodeInput1's
     * window token serves for all fields because they share the dialog window.
     */
    private fun hideKeyboard() {
        enteredPasscode = null
        inputMethodManager.hideSoftInputFromWindow(passcodeInput1.windowToken, 0)
    }

    /**
     * Returns false as soon as any three adjacent characters are identical, or step by exactly one
     * in the same direction; each counter resets when a triple breaks its pattern, so only single
     * triples matter. 112233 passes because no triple qualifies; 123456 fails at index 2 since 1-2
     * and 2-3 are both -1; 987654 fails because both differences are 1; 000111 fails on its first
     * triple. Indices 0 and 1 leave all counters at 0, so they never return early.
     */
    private fun hasNoRepeatingPattern(pass: String): Boolean {
        var isSame = 0
        var isUp = 0
        var isDown = 0
        var value1: Char
        var value2: Char
        var value3: Char

        val passcode_size = pass.length

        for (i in 0 until passcode_size) {
            if (i >= 2) {
                // Each code point is narrowed to a Char, so Char subtraction yields the numeric
                // distance between neighbouring characters.
                value1 = pass.codePointAt(i - 2).toChar()
                value2 = pass.codePointAt(i - 1).toChar()
                value3 = pass.codePointAt(i).toChar()

                if (value1 == value2 && value2 == value3) {
                    isSame++
                } else {
                    isSame = 0
                }

                if ((value1 - value2) == 1 && (value2 - value3) == 1) {
                    isUp++
                } else {
                    isUp = 0
                }

                if ((value1 - value2) == -1 && (value2 - value3) == -1) {
                    isDown++
                } else {
                    isDown = 0
                }
            }

            if (isSame > 0)
                return false
            else if (isUp > 0 || isDown > 0)
                return false
        }

        return true
    }

    /**
     * The flag is cleared only after dismiss, so PasscodeDialog.dismiss still sees it set and
     * finishes the activity; reached from the dialog's back key and from onDestroy.
     */
    private fun hidePasscodeDialog() {
        window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)

        passcodeDialog?.let {
            it.dismiss()

            passcodeDialogShown = false
        }
    }

    /**
     * Maps a state number to a dialog: 110 dismisses an existing progressView, 114 closes any
     * showing progress and shows errorMessage with an OK that reopens the passcode dialog, and 124
     * shows errorMessage with an OK that only closes it. Other numbers do nothing.
     */
    private fun showDialogForState(state: Int) {
        when (state) {
            110 -> progressView?.let {
                it.dismiss()
                progressShowing = false
            } ?: run {
                progressView!!.show()
                progressShowing = true
            }

            114 -> {
                if (progressShowing) {
                    progressView?.let {
                        it.dismiss()
                        progressShowing = false
                    }
                }

                showMessageDialog(R.string.request_result_result, errorMessage, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        alertDialog!!.dismiss()
                        progressShowing = false
                        // Reopens the same PasscodeDialog instance, so the fields and watchers
                        // bound in setupViews stay in use.
                        showPasscodeDialog()
                    }
                }, null)
            }

            124 -> showMessageDialog(R.string.request_result_result, errorMessage, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    alertDialog!!.dismiss()
                    alertDialog = null
                    progressShowing = false
                }
            }, null)
        }
    }

    /**
     * Returns the cancel code as a FidoResult string in the "result" extra with RESULT_OK, so the
     * caller has to inspect the extra rather than the result code.
     */
    private fun cancelAuthentication() {
        fidoResult = FidoResult(FidoErrorDefine.ErrorCode.CANCELED_TO_AUTHENTICATION_ERROR.value(), "CANCEL_TO_AUTHENTICATION")

        setIntent(intent)
        intent.putExtra("result", fidoResult.toString())
        setResult(RESULT_OK, intent)

        finish()
    }

    /**
     * Reads the user's stored failure count into failedCount and stores count + 1 only while it is
     * below getMaxErrorCount, so the stored value never rises past the maximum. With a maximum of
     * 5, a stored 2 gives failedCount 2 and stores 3; a stored 5 writes nothing. getFidoType 1
     * selects the Cert counter pair, any other value the plain pair.
     */
    private fun incrementFailedCount(user_name: String) {
        if (Constants.getFidoType() == 1) {
            failedCount = mFidoUtil.getPasscodeCertAuthenticationFailedCount(user_name)
            if (getMaxErrorCount() > failedCount) {
                mFidoUtil.setPasscodeCertAuthenticationFailedCount(user_name, failedCount + 1)
            }
        } else {
            failedCount = mFidoUtil.getPasscodeAuthenticationFailedCount(user_name)
            if (getMaxErrorCount() > failedCount) {
                mFidoUtil.setPasscodeAuthenticationFailedCount(user_name, failedCount + 1)
            }
        }
    }

    /**
     * Back on the activity itself reports cancellation instead of just closing.
     */
    override fun onBackPressed() {
        cancelAuthentication()
    }

    /**
     * hidePasscodeDialog dismisses the dialog, whose dismiss calls finish again; the progress and
     * message dialogs are then dismissed and nulled so no window outlives the activity.
     */
    override fun onDestroy() {
        hidePasscodeDialog()

        progressView?.let {
            it.dismiss()
            progressView = null
        }
        alertDialog?.let {
            it.dismiss()
            alertDialog = null
        }
        super.onDestroy()
    }

    /**
     * PasscodeDialog is created once and reused, so the fields bound in its setupViews keep
     * pointing at the live views; outside touches cannot close it, which matters because any
     * dismiss finishes the activity.
     */
    private fun showPasscodeDialog() {
        if (passcodeDialog == null) {
            passcodeDialog = PasscodeDialog(this@CloudPasscodeActivity, R.style.Theme_Dialog)
        }

        val window = passcodeDialog!!.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        passcodeDialog!!.setCanceledOnTouchOutside(false)

        passcodeDialog!!.show()

        passcodeDialogShown = true
    }

    /**
     * Clearing each field fires its TextWatcher with length 0, which the watchers ignore, so a
     * reset never triggers processPasscode; focus returns to the first field for the next entry.
     */
    private fun resetInputFields() {
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        passcodeInput1.setText("")
        passcodeInput2.setText("")
        passcodeInput3.setText("")
        passcodeInput4.setText("")
        passcodeInput5.setText("")
        passcodeInput6.setText("")
        passcodeInput1.requestFocus()
    }

    /**
     * Joins the non-empty fields in order and skips empty ones, so the length equals the number of
     * filled fields: fields 1, 2 and 4 holding 7, 3 and 9 give 739, which is too short to be
     * processed.
     */
    private fun getEnteredPasscode(): String {
        var passcode = ""

        if (passcodeInput1.length() > 0) {
            passcode = passcodeInput1.text.toString()
        }
        if (passcodeInput2.length() > 0) {
            passcode = passcode + passcodeInput2.text.toString()
        }
        if (passcodeInput3.length() > 0) {
            passcode = passcode + passcodeInput3.text.toString()
        }
        if (passcodeInput4.length() > 0) {
            passcode = passcode + passcodeInput4.text.toString()
        }
        if (passcodeInput5.length() > 0) {
            passcode = passcode + passcodeInput5.text.toString()
        }
        if (passcodeInput6.length() > 0) {
            passcode = passcode + passcodeInput6.text.toString()
        }

        return passcode
    }

    /**
     * Checks in order for null or empty, fewer than 6 characters, then hasNoRepeatingPattern; the
     * first failing check sets errorMessage and state 114 displays it. Longer input is not
     * rejected here, but the watchers only call in at exactly six characters.
     */
    private fun validatePasscode(passcode: String?): Boolean {
        var isValid = true

        if (passcode == null || passcode.isEmpty()) {
            isValid = false
            errorMessage = "PIN번호를 입력해주세요."
        } else if (passcode.length < 6) {
            isValid = false
            errorMessage = "6자리 PIN번호를 입력해주세요."
        } else if (!hasNoRepeatingPattern(passcode)) {
            isValid = false
            errorMessage = "연속된 문자는 사용하실 수 없습니다."
        }

        if (!isValid) {
            showDialogForState(114)
        }

        return isValid
    }

    /**
     * Hosts the six single-digit fields; as an inner class it assigns the activity's view
     * properties in setupViews, which init runs at construction, so those lateinit properties
     * exist only after the first showPasscodeDialog.
     */
    private inner class PasscodeDialog(mContext: Context, themeResId: Int) : Dialog(mContext, themeResId), View.OnKeyListener {

        /**
         * When invoked with back on fields 2 to 6 it moves focus to the previous field; back is
         * always consumed and other keys pass through.
         */
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (v!!.id == R.id.et_passcode2) {
                    passcodeInput1!!.requestFocus()
                }
                if (v.id == R.id.et_passcode3) {
                    passcodeInput2!!.requestFocus()
                }
                if (v.id == R.id.et_passcode4) {
                    passcodeInput3!!.requestFocus()
                }
                if (v.id == R.id.et_passcode5) {
                    passcodeInput4!!.requestFocus()
                }
                if (v.id == R.id.et_passcode6) {
                    passcodeInput5!!.requestFocus()
                }

                return true
            }
            return false
        }

        init {
            setupViews()
        }

        private fun setupViews() {
            val view = layoutInflater.inflate(R.layout.content_cloud_passcode, null)

            setContentView(view)

            menuTitleView = view.findViewById<View>(R.id.item_title) as TextView
            messageView = view.findViewById<View>(R.id.item_subtitle) as TextView

            passcodeLayout = view.findViewById<View>(R.id.passcode_view) as LinearLayout
            imageLayout = view.findViewById<View>(R.id.image_view) as LinearLayout
            imageLayout.visibility = View.GONE

            passcodeInput1 = view.findViewById<View>(R.id.et_passcode1) as EditText
            passcodeInput2 = view.findViewById<View>(R.id.et_passcode2) as EditText
            passcodeInput3 = view.findViewById<View>(R.id.et_passcode3) as EditText
            passcodeInput4 = view.findViewById<View>(R.id.et_passcode4) as EditText
            passcodeInput5 = view.findViewById<View>(R.id.et_passcode5) as EditText
            passcodeInput6 = view.findViewById<View>(R.id.et_passcode6) as EditText

            // each field moves focus to the next one; the full passcode is processed once six digits are in
            passcodeInput1.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(editable: Editable?) {
                    // Only a change to exactly one character counts, so emptying a field does not
                    // trigger; whichever field completes the sixth digit starts processing.
                    if (editable!!.length == 1) {
                        enteredPasscode = getEnteredPasscode()
                        if (enteredPasscode!!.length == 6) {
                            passcodeOperation(inputMethodManager)
                        } else {
                            passcodeInput2.requestFocus()
                        }
                    }
                }
            })

            passcodeInput2.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(editable: Editable?) {
                    if (editable!!.length == 1) {
                        enteredPasscode = getEnteredPasscode()
                        if (enteredPasscode!!.length == 6) {
                            passcodeOperation(inputMethodManager)
                        } else {
                            passcodeInput3.requestFocus()
                        }
                    }
                }
            })

            passcodeInput3.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(editable: Editable?) {
                    if (editable!!.length == 1) {
                        enteredPasscode = getEnteredPasscode()
                        if (enteredPasscode!!.length == 6) {
                            passcodeOperation(inputMethodManager)
                        } else {
                            passcodeInput4.requestFocus()
                        }
                    }
                }
            })

            passcodeInput4.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(editable: Editable?) {
                    if (editable!!.length == 1) {
                        enteredPasscode = getEnteredPasscode()
                        if (enteredPasscode!!.length == 6) {
                            passcodeOperation(inputMethodManager)
                        } else {
                            passcodeInput5.requestFocus()
                        }
                    }
                }
            })

            passcodeInput5.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(editable: Editable?) {
                    if (editable!!.length == 1) {
                        enteredPasscode = getEnteredPasscode()
                        if (enteredPasscode!!.length == 6) {
                            passcodeOperation(inputMethodManager)
                        } else {
                            passcodeInput6.requestFocus()
                        }
                    }
                }
            })

            passcodeInput6.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(editable: Editable?) {
                    if (editable!!.length == 1) {
                        enteredPasscode = getEnteredPasscode()
                        if (enteredPasscode!!.length == 6) {
                            passcodeOperation(inputMethodManager)
                        } else {
                            passcodeInput6.requestFocus()
                        }
                    }
                }
            })
        }

        /**
         * Every dismiss while passcodeDialogShown is true ends the activity with RESULT_OK and the
         * current intent, so closing the dialog closes the whole flow.
         */
        override fun dismiss() {
            super.dismiss()

            if (passcodeDialogShown) {
                setResult(RESULT_OK, intent)
                finish()
            }
        }

        override fun isShowing(): Boolean {
            return super.isShowing()
        }

        /**
         * Back closes the dialog and, through dismiss, the activity. Delete in fields 2 to 6 moves
         * focus back one field and clears it; the checks run from field 2 upward, so a field that
         * just received focus is not matched by a later check and each press steps back one field.
         * Delete is consumed even in field 1.
         */
        override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                hidePasscodeDialog()
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (passcodeInput2!!.hasFocus()) {
                    passcodeInput1!!.requestFocus()
                    passcodeInput1!!.setText(null)
                }
                if (passcodeInput3!!.hasFocus()) {
                    passcodeInput2!!.requestFocus()
                    passcodeInput2!!.setText(null)
                }
                if (passcodeInput4!!.hasFocus()) {
                    passcodeInput3!!.requestFocus()
                    passcodeInput3!!.setText(null)
                }
                if (passcodeInput5!!.hasFocus()) {
                    passcodeInput4!!.requestFocus()
                    passcodeInput4!!.setText(null)
                }
                if (passcodeInput6!!.hasFocus()) {
                    passcodeInput5!!.requestFocus()
                    passcodeInput5!!.setText(null)
                }

                return true
            }

            return false
        }

        /**
         * Setting the flag on every show makes any later dismiss finish the activity.
         */
        override fun show() {
            super.show()

            passcodeDialogShown = true
        }
    }

    /**
     * Shows the success text for registration or authentication, hides the keyboard and the digit
     * row, reveals the image layout, and after 1000 ms runs afterOperationSuccess through a
     * Handler on the calling thread's Looper.
     */
    override fun onFIDOAuthenticationSuccess() {
        val finishRunnable = Runnable { afterOperationSuccess() }

        if (fidoOperationType == Constants.OperationType.REQ_REGISTRATION.value()) {
            messageView.text = resources.getString(R.string.label_fido_success_registration_passcode)
        } else {
            messageView.text = resources.getString(R.string.label_fido_success_authentication_passcode)
            passcodeLayout.visibility = View.GONE
        }
        inputMethodManager.hideSoftInputFromWindow(passcodeInput1.windowToken, 0)
        passcodeLayout.visibility = View.GONE
        imageLayout.visibility = View.VISIBLE

        Handler().postDelayed(finishRunnable, 1000)
    }

    /**
     * Status 0 is ignored. The message is chosen first, then the handling: 104 finishes with the
     * cancel result, 113 shows its message once and finishes with
     * IS_NOT_TRY_FINGERPRINT_AUTHENTICATE, and every other code shows its message and clears the
     * fields for another try. Codes without a message in the first when show a dialog with null
     * text.
     */
    override fun onFIDOAuthenticationFailed(statusCode: Int, statusMessage: String) {

        if (statusCode != 0) {
            var msg: String? = null

            when (statusCode) {
                109 -> {
                    val user_name = Constants.getUserName()
                    incrementFailedCount(user_name)
                    // With a stored count of 2 and a maximum of 5 this reads 3 / 5, because
                    // failedCount holds the value from before the increment.
                    msg = "등록된 PIN번호가 아닙니다." + "\n" + "다시 입력해 주세요." + "\n\n" + "오류횟수 " + (failedCount + 1) + " / " + getMaxErrorCount() + " 회 오류" + "\n\n" + getMaxErrorCount() + "회 입력 오류 시" + "\n" + "PIN번호 앱 정보 초기화가 됩니다."
                }

                118 -> {
                    val user_name = Constants.getUserName()
                    // Status 118 also counts as a failed attempt in the same counter.
                    incrementFailedCount(user_name)
                    msg = "PIN번호 등록에 실패하였습니다."
                }

                104 -> msg = "PIN번호 인증 중 사용자가 인증을 취소하였습니다."

                107 -> msg = "PIN번호 인증 중 터치 영역이 아닌 다른 영역을 터치하였습니다."

                112 -> msg = "등록되지 않은 PIN번호입니다.\n스마트폰에서 먼저 PIN번호를 등록해주세요."

                113 -> msg = "PIN번호 " + getMaxErrorCount() + "회 오류로 인하여\n앱 정보 초기화 됩니다.\n\n(PIN번호 및 인증서\n재등록이 필요합니다.)"
            }

            when (statusCode) {
                104 -> {
                    lastErrorMessage = msg

                    fidoResult = FidoResult(FidoErrorDefine.ErrorCode.CANCELED_TO_AUTHENTICATION_ERROR.value(), "CANCEL_TO_AUTHENTICATION")
                    intent.putExtra("result", fidoResult.toString())
                    setResult(RESULT_OK, intent)
                    finish()
                }

                113 -> {
                    // A repeated 113 callback with the same text is dropped, so only one dialog
                    // and one finish occur.
                    if (msg != lastErrorMessage) {
                        lastErrorMessage = msg

                        fidoResult = FidoResult(FidoErrorDefine.ErrorCode.IS_NOT_TRY_FINGERPRINT_AUTHENTICATE.value(), "CAN'T USE FINGERPRINT AUTHENTICATION")
                        showMessageDialog(R.string.request_result_result, msg, object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                alertDialog!!.dismiss()
                                intent.putExtra("result", fidoResult.toString())
                                setResult(RESULT_OK, intent)
                                finish()
                            }
                        }, null)
                    }
                }

                else -> {
                    lastErrorMessage = msg

                    showMessageDialog(R.string.request_result_result, msg, object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            alertDialog!!.dismiss()
                            hideKeyboard()
                            resetInputFields()
                        }
                    }, null)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // The progress dialog is closed whenever the activity leaves the foreground.
        progressView?.dismiss()
    }

    /**
     * Titles are set on every resume from menuTitleView, which the dialog opened in onCreate
     * binds. passcodeType 202 gets the modify title and, when the "SECURE_PASSCODE" shared
     * preference is missing, a dialog whose OK finishes the activity; otherwise the title follows
     * getFidoType and fidoOperationType, and unmatched types leave it unchanged.
     */
    override fun onResume() {
        super.onResume()

        if (passcodeType == 202) {
            menuTitleView.setText(resources.getString(R.string.label_fido_modify_passcode))

            val passcodeData = mFidoUtil.getSharedPreferenceData("SECURE_PASSCODE")
            if (passcodeData == null) {
                showMessageDialog(R.string.request_result_result, resources.getString(R.string.message_fido_not_registered_passcode), object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        alertDialog!!.dismiss()
                        finish()
                    }
                }, null)
            }
        } else {
            if (Constants.getFidoType() == 1) {
                if (fidoOperationType == Constants.OperationType.REQ_REGISTRATION.value()) {
                    menuTitleView.setText(resources.getString(R.string.label_fido_registe_k_fido_passcode))
                } else if (fidoOperationType == Constants.OperationType.REQ_AUTHENTICATION.value() || fidoOperationType == Constants.OperationType.REQ_TRANSACTION_CONFIRMATION.value()) {
                    menuTitleView.setText(resources.getString(R.string.label_fido_authenticate_k_fido_passcode))
                } else if (fidoOperationType == Constants.OperationType.REQ_DEREGISTRATION.value()) {
                    menuTitleView.setText(resources.getString(R.string.label_fido_deregiste_k_fido_passcode))
                }
            } else {
                if (fidoOperationType == Constants.OperationType.REQ_REGISTRATION.value()) {
                    menuTitleView.setText(resources.getString(R.string.label_fido_registe_pure_fido_passcode))
                } else if (fidoOperationType == Constants.OperationType.REQ_AUTHENTICATION.value() || fidoOperationType == Constants.OperationType.REQ_TRANSACTION_CONFIRMATION.value()) {
                    menuTitleView.setText(resources.getString(R.string.label_fido_authenticate_pure_fido_passcode))
                } else if (fidoOperationType == Constants.OperationType.REQ_DEREGISTRATION.value()) {
                    menuTitleView.setText(resources.getString(R.string.label_fido_deregiste_pure_fido_passcode))
                }
            }
        }
    }
}
