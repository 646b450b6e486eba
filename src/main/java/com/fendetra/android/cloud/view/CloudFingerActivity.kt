/*
 * Runs a fingerprint prompt on top of the inherited FingerManager flow and turns its callbacks
 * into a finished activity result. onCreate prepares a progress dialog and, unless
 * getUseBiometric() is true, shows the FingerDialog, whose layout supplies messageView and
 * menuTitleView. Failures arrive in onFIDOAuthenticationFailed, which maps the status code to a
 * message and cancels identification. It may also raise a per-user failure counter, and then it
 * either finishes with a "result" extra holding a FidoResult string, opens an alert, or restarts
 * identification. showingAlert and lastStatusMessage are shared across callbacks so alerts are not
 * stacked for the same message, and success shows a label and calls afterOperationSuccess one
 * second later.
 */
package com.fendetra.android.cloud.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import com.fendetra.android.R
import com.fendetra.android.view.custom.DialogProgressView
import com.fendetra.fidota.auth.FingerManager
import com.fendetra.fidota.common.Constants
import com.fendetra.fidota.error.FidoErrorDefine
import com.fendetra.fidota.error.FidoResult

class CloudFingerActivity: FingerManager {
    /**
     * Only FingerDialog.initView sets these, so they stay null until showFingerDialog has built
     * the dialog.
     */
    private var messageView: TextView? = null
    private var menuTitleView: TextView? = null

    private  var progressDialog: DialogProgressView? = null
    /**
     * Holds the dialog returned by the last showAlertDialog call; the button lambdas dismiss it
     * through this field rather than through a captured reference.
     */
    private var popupDialog: DialogInterface? = null
    private var pendingAlert: (() -> Unit)? = null
    private var fingerDialog: FingerDialog? = null
    /**
     * Holds the failure count as read from storage before increaseFailedCount raises it, so the
     * attempt number shown to the user is this value plus one.
     */
    private var authFailedCount = 0
    /**
     * Built just before finishing and written with toString into the "result" extra of the
     * returned intent.
     */
    private var fidoResult: FidoResult? = null
    /**
     * Message of the last alert or finish path taken; most branches in onFIDOAuthenticationFailed
     * ignore a failure whose message equals it.
     */
    private var lastStatusMessage: String? = null
    /**
     * True while an alert is pending; while it is set, onFIDOAuthenticationFailed only cancels
     * identification and does nothing else.
     */
    private var showingAlert = false
    /**
     * Tracks whether FingerDialog is on screen; FingerDialog.dismiss checks it to decide whether
     * dismissal ends the activity as cancelled.
     */
    private var dialogShowing = false

    constructor() {}

    /**
     * FingerDialog.dismiss runs before this method clears dialogShowing, so closing a visible
     * dialog still triggers finishWithCancel.
     */
    private fun closeDialog() {
        window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
        if (fingerDialog != null) {
            fingerDialog!!.dismiss()
            dialogShowing = false
        }
    }

    /**
     * Builds a custom alert from one of two layouts: a second listener selects the two-button
     * option layout, and without one the single-button confirm layout is used. The listeners go
     * straight onto the buttons, so each listener must dismiss popupDialog itself. The dialog
     * cannot be cancelled with back or an outside tap, and when the activity is finishing nothing
     * is shown and popupDialog keeps its old value.
     */
    @SuppressLint("InflateParams")
    private fun showAlertDialog(title: Int, content: String?, onClickListener: View.OnClickListener, onClickListener2: View.OnClickListener?) {
        val inflater = LayoutInflater.from(this)
        val builder = AlertDialog.Builder(this)
        val myView: View
        val tvTitle: TextView
        val tvMsg: TextView
        if (onClickListener2 != null) {
            // option dialog
            myView = inflater.inflate(R.layout.dialog_option, null)
            tvTitle = myView.findViewById<TextView>(R.id.dialog_title)!!
            tvMsg = myView.findViewById<TextView>(R.id.dialog_content_msg)!!
            val btnPositive = myView.findViewById<Button>(R.id.dialog_commit_btn)!!
            val btnNegative = myView.findViewById<Button>(R.id.dialog_cancel_btn)!!
            btnPositive.setOnClickListener(onClickListener)
            btnNegative.setOnClickListener(onClickListener2)
        } else {
            //  confirm dialog
            myView = inflater.inflate(R.layout.dialog_confirm, null)
            tvTitle = myView.findViewById<TextView>(R.id.dialog_title)!!
            tvMsg = myView.findViewById<TextView>(R.id.dialog_content_msg)!!
            val btnPositive = myView.findViewById<Button>(R.id.dialog_commit_btn)!!
            btnPositive.setOnClickListener(onClickListener)
        }
        tvTitle.setText(title)
        tvMsg.text = content
        builder.setView(myView)
        builder.create()
        // This must be set before show(), because show() builds the dialog from the builder's
        // settings at that moment.
        builder.setCancelable(false)
        if (!isFinishing) {
            pendingAlert = { showAlertDialog(title, content, onClickListener, onClickListener2) }
            popupDialog = builder.show()
        }
    }

    /**
     * Reports a cancel to the caller: the FidoResult string goes into the launching intent's
     * "result" extra, and the activity finishes with RESULT_CANCELED.
     */
    private fun finishWithCancel() {
        fidoResult = FidoResult(FidoErrorDefine.ErrorCode.CANCELED_TO_AUTHENTICATION_ERROR.value(), "CANCEL_TO_AUTHENTICATION")
        val retIntent = intent
        retIntent.putExtra("result", fidoResult!!.toString())
        setResult(Activity.RESULT_CANCELED, retIntent)
        finish()
    }

    /**
     * Reads the stored failure count for the user and writes count + 1 only while the count is
     * below maxErrorCount, so the stored value stops at the maximum. FIDO type 1 uses the
     * certificate counter and any other type uses the general one. Example: a stored count of 2
     * with maxErrorCount 5 writes 3, and authFailedCount stays 2.
     */
    private fun increaseFailedCount(userName: String) {
        if (Constants.getFidoType() == 1) {
            authFailedCount = mFidoUtil.getCertAuthenticationFailedCount(userName)
            if (maxErrorCount > authFailedCount) {
                mFidoUtil.setCertAuthenticationFailedCount(userName, authFailedCount + 1)
            }
        } else {
            authFailedCount = mFidoUtil.getAuthenticationFailedCount(userName)
            if (maxErrorCount > authFailedCount) {
                mFidoUtil.setAuthenticationFailedCount(userName, authFailedCount + 1)
            }
        }
    }

    /**
     * Reuses one FingerDialog instance across calls. The transparent background leaves the
     * inflated layout as the only visible part, and outside touches cannot dismiss it, since a
     * dismissal would finish the activity through FingerDialog.dismiss.
     */
    private fun showFingerDialog() {
        if (fingerDialog == null)
            fingerDialog = FingerDialog(this, R.style.Theme_Dialog)
        fingerDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        fingerDialog!!.setCanceledOnTouchOutside(false)
        fingerDialog!!.show()
        dialogShowing = true
    }

    /**
     * The progress dialog is only configured here and never shown. When getUseBiometric() returns
     * true, no FingerDialog is created and messageView stays null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = Bundle()
        bundle.putInt("TYPE", fidoOperationType)
        progressDialog = DialogProgressView(this)
        progressDialog!!.setTitle(R.string.request_fido)
        progressDialog!!.setDialogMsg(resources.getString(R.string.processing_request_fido_result))
        progressDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        if (!getUseBiometric()) {
            showFingerDialog()
        }
    }

    /**
     * Releases both dialogs so they are not left attached to the destroyed window, then closes the
     * fingerprint dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
        if (popupDialog != null) {
            popupDialog!!.dismiss()
            popupDialog = null
        }
        closeDialog()
    }

    /**
     * A status of 0 is ignored entirely. Any other code first maps to a display message: 105 keeps
     * a non-empty incoming message, and unknown codes yield null. Identification is then
     * cancelled, and if no alert is pending, the code decides whether to finish or which alert to
     * show.
     */
    override fun onFIDOAuthenticationFailed(statusCode: Int, statusMessage: String?) {
        var message = statusMessage
        if (statusCode != 0) {
            when (statusCode) {
                102 -> message = resources.getString(R.string.message_fido_fingerprint_timeout)
                104 -> message = resources.getString(R.string.message_fido_fingerprint_cancelled)
                // Code 105 keeps the message passed in and substitutes the local string only when
                // the message is null or empty.
                105 -> if (message == null || message.isEmpty()) {
                    message = resources.getString(R.string.message_fido_fingerprint_quality_failed)
                }
                106 -> message = resources.getString(R.string.message_fido_fingerprint_not_support_device)
                107 -> message = resources.getString(R.string.message_fido_fingerprint_user_cancelled_by_touch_outside)
                // Codes 108 to 111 each record one more failure for the current user before
                // building their message.
                108 -> {
                    val userName = Constants.getUserName()
                    increaseFailedCount(userName)
                    message = resources.getString(R.string.message_fido_fingerprint_operation_denied)
                }
                109 -> {
                    val userName = Constants.getUserName()
                    increaseFailedCount(userName)
                    // With authFailedCount 2 and maxErrorCount 5, the text reads the
                    // fingerprint_auth string + " 3 / 5" + the count-end string, because
                    // authFailedCount holds the value from before the increase.
                    message = (resources.getString(R.string.fingerprint_auth)
                            + " " + (authFailedCount + 1) + " / " + maxErrorCount
                            + resources.getString(R.string.message_fido_error_count_end))
                }
                110 -> {
                    val userName = Constants.getUserName()
                    increaseFailedCount(userName)
                    message = resources.getString(R.string.message_fido_fingerprint_authentication_mode_entered)
                }
                111 -> {
                    val userName = Constants.getUserName()
                    increaseFailedCount(userName)
                    message = (resources.getString(R.string.fingerprint_auth)
                            + " " + (authFailedCount + 1) + " / " + maxErrorCount
                            + resources.getString(R.string.message_fido_error_count_end))
                }
                112 -> message = resources.getString(R.string.message_fido_fingerprint_is_registered_nothing)
                113 -> message = resources.getString(R.string.message_fido_fingerprint_failed_limit_out)
                114 -> message = resources.getString(R.string.message_fido_fingerprint_lock_mode_entered)
                116 -> message = resources.getString(R.string.message_fido_fingerprint_uuid_different)
                else -> message = null
            }
            // Identification is cancelled for every non-zero code, even when an alert is already
            // showing and the rest of the method is skipped.
            cancelAuthenticationIdentify()
            if (!showingAlert) {
                showingAlert = true
                when (statusCode) {
                    // Codes 102 and 113 end the activity once the user confirms, reporting the
                    // not-tried result with RESULT_OK.
                    102, 113 ->
                        if (message != lastStatusMessage) {
                            lastStatusMessage = message
                            fidoResult = FidoResult(FidoErrorDefine.ErrorCode.IS_NOT_TRY_FINGERPRINT_AUTHENTICATE.value(),
                                    "CAN'T USE FINGERPRINT AUTHENTICATION")
                            showAlertDialog(R.string.request_result_result, message,
                                    View.OnClickListener {
                                        popupDialog!!.dismiss()
                                        showingAlert = false
                                        intent = intent
                                        val retIntent = intent
                                        retIntent!!.putExtra("result", fidoResult!!.toString())
                                        setResult(Activity.RESULT_OK, intent)
                                        finish()
                                    }, null)
                        }
                    // Code 104 finishes at once with the cancel FidoResult but still uses
                    // RESULT_OK. It clears showingAlert because no alert is shown.
                    104 ->
                        if (message != lastStatusMessage) {
                            lastStatusMessage = message
                            showingAlert = false;
                            fidoResult = FidoResult(FidoErrorDefine.ErrorCode.CANCELED_TO_AUTHENTICATION_ERROR.value(), "CANCEL_TO_AUTHENTICATION")
                            intent = intent
                            val retIntent = intent
                            retIntent!!.putExtra("result", fidoResult!!.toString())
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    // Unlike the other alert branches, code 106 does not compare against
                    // lastStatusMessage and always shows its alert.
                    106 -> {
                        lastStatusMessage = message
                        fidoResult = FidoResult(FidoErrorDefine.ErrorCode.IS_NOT_SUPPORTED_FIDO_DEVICE.value(), "DON'T SUPPORTED DEVICE")
                        showAlertDialog(R.string.request_result_result, message, {
                            popupDialog!!.dismiss()
                            showingAlert = false
                            intent = intent
                            val retIntent = intent
                            retIntent!!.putExtra("result", fidoResult!!.toString())
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }, null)
                    }
                    // Code 107 takes the same immediate-finish path as 104.
                    107 -> if (message != lastStatusMessage) {
                        lastStatusMessage = message
                        showingAlert = false;
                        fidoResult = FidoResult(FidoErrorDefine.ErrorCode.CANCELED_TO_AUTHENTICATION_ERROR.value(), "CANCEL_TO_AUTHENTICATION")
                        intent = intent
                        val retIntent = intent
                        retIntent!!.putExtra("result", fidoResult!!.toString())
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                    // Code 114 reports the time-lock result after the user confirms the alert.
                    114 -> {
                        if (message != lastStatusMessage) {
                            lastStatusMessage = message
                            fidoResult = FidoResult(FidoErrorDefine.ErrorCode.WORKED_FINGERPRINT_TIME_LOCK.value(), "WORKED_FINGERPRINT_TIME_LOCK")
                            showAlertDialog(R.string.request_result_result, message,
                                    {
                                        popupDialog!!.dismiss()
                                        showingAlert = false
                                        intent = intent
                                        val retIntent = intent
                                        retIntent!!.putExtra("result", fidoResult!!.toString())
                                        setResult(Activity.RESULT_OK, intent)
                                        finish()
                                    }, null)
                        }
                    }
                    // Code 112 offers two buttons: confirm opens the system security settings in a
                    // new task, and cancel only closes. Both close the fingerprint dialog, which
                    // finishes the activity as cancelled if the dialog was showing.
                    112 -> {
                        if (message != lastStatusMessage) {
                            lastStatusMessage = message
                            showAlertDialog(R.string.request_result_result, message,
                                    {
                                        popupDialog!!.dismiss()
                                        showingAlert = false
                                        closeDialog()
                                        val intent = Intent(Settings.ACTION_SECURITY_SETTINGS)
                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        startActivity(intent)
                                    },
                                    {
                                        popupDialog!!.dismiss()
                                        showingAlert = false
                                        closeDialog()
                                    })
                        }
                    }
                    else -> {
                        // All remaining codes, including 105 and 108 to 111, show the message and
                        // restart identification when the user confirms, so the user can try
                        // again. Unknown codes reach this branch with a null message.
                        lastStatusMessage = message
                        showAlertDialog(R.string.request_result_result, message,
                                {
                                    showingAlert = false
                                    popupDialog!!.dismiss()
                                    startAuthenticationIdentify()
                                }, null)
                    }
                }
            }
        }
    }

    /**
     * Shows a registration or authentication success label depending on fidoOperationType, then
     * calls afterOperationSuccess one second later so the label stays visible. messageView must
     * already exist, and only showFingerDialog creates it.
     */
    override fun onFIDOAuthenticationSuccess() {
        val runnable= Runnable {
            afterOperationSuccess()
        }
        if (fidoOperationType == Constants.OperationType.REQ_REGISTRATION.value()) {
            messageView?.text = resources.getString(R.string.label_fido_success_registration_fingerprint)
        } else {
            messageView?.text = resources.getString(R.string.label_fido_success_authentication_fingerprint)
        }
        // Handler() binds to the looper of the calling thread, so this callback must run on a
        // thread that has one, such as the main thread.
        Handler().postDelayed(runnable, 1000)
    }

    /**
     * progressDialog is dropped only if it was showing, and nothing recreates it afterwards. Any
     * popup is dismissed whether or not it is showing, and it is shown again on resume if still pending.
     */
    override fun onPause() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }
        if (popupDialog != null) {
            popupDialog!!.dismiss()
            popupDialog = null
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (showingAlert && popupDialog == null) {
            pendingAlert?.invoke()
        }
    }

    /**
     * An inner class, so it can set the activity's messageView and menuTitleView and call
     * finishWithCancel. Its show and dismiss keep dialogShowing in step, and dismissing it while
     * dialogShowing is true finishes the activity as cancelled.
     */
    private inner class FingerDialog(mContext: Context, i: Int) : Dialog(mContext, i) {

        init {
            initView()
        }

        private fun initView() {
            val layoutInflater : LayoutInflater = getLayoutInflater()
            val view = layoutInflater.inflate(R.layout.content_cloud_fingerprint, null)
            setContentView(view)
            menuTitleView = view.findViewById(R.id.item_title)
            messageView = view.findViewById(R.id.item_subtitle)
        }

        override fun isShowing(): Boolean {
            return super.isShowing()
        }

        override fun show() {
            super.show()
            dialogShowing = true
        }

        /**
         * super.dismiss runs first; the cancel finish then follows only while dialogShowing is
         * still true, and closeDialog clears that flag only after this method returns.
         */
        override fun dismiss() {
            super.dismiss()
            if (dialogShowing) {
                finishWithCancel()
            }
        }
    }

}
