/*
 * Runs one fingerprint FIDO operation screen and reports its outcome to the calling activity.
 * onCreate hosts a FingerPrintFragment that receives the operation type, and sets up a progress
 * dialog and a navigation drawer opening from the end side. The FingerManager base drives the
 * sensor and calls back onFIDOAuthenticationSuccess or onFIDOAuthenticationFailed. A failure is
 * turned into a message and the running identify operation is cancelled. A custom alert then
 * either finishes with a FidoResult string in the "result" extra or lets the user retry. The
 * showingAlert and lastMessage fields keep one failure burst from stacking popups.
 */
package com.fendetra.android.fido

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout

import com.fendetra.android.R
import com.fendetra.android.fido.fragment.FingerPrintFragment
import com.fendetra.android.view.MainActivity
import com.fendetra.android.view.custom.DialogProgressView
import com.fendetra.fidota.auth.FingerManager
import com.fendetra.fidota.common.Constants
import com.fendetra.fidota.error.FidoErrorDefine
import com.fendetra.fidota.error.FidoResult
import com.google.android.material.navigation.NavigationView

/**
 *지문 기능을 제공하는 FIDO Activity입니다.
 */
class FingerActivity : FingerManager(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Stored failure count read by initializeFailedCount before it increments the stored value, so
     * the messages and the fragment show failedCount + 1 as the current attempt.
     */
    private var failedCount = 0

    /**
     * Created once in onCreate and dismissed in onPause and onDestroy; toggleProgressDialog is the
     * only place that shows it.
     */
    private var progressDialog: DialogProgressView? = null
    /**
     * The dialog returned by builder.show(); the alert button listeners dismiss through it, so
     * they rely on showAlertDialog having assigned it.
     */
    private var popupDialog: DialogInterface? = null
    private var drawerLayout: DrawerLayout? = null
    private var fingerPrintFragment: FingerPrintFragment? = null
    /**
     * Set before each path that finishes the activity; its toString() becomes the "result" extra.
     */
    private var fidoResult: FidoResult? = null
    private var menuTitle: TextView? = null

    /**
     * For most status codes a popup or finish happens only when the new message differs from this
     * one, so an identical repeated failure is dropped.
     */
    private var lastMessage: String? = null
    private var progressShowing = false
    /**
     * True while a failure alert is being handled; onFIDOAuthenticationFailed shows nothing more
     * until a button listener or the cancel path clears it.
     */
    private var showingAlert = false


    /**
     * Picks the two-button dialog_option layout when a negative listener is given, otherwise the
     * one-button dialog_confirm layout. The buttons do not dismiss the dialog themselves, so each
     * listener must dismiss popupDialog.
     */
    @SuppressLint("InflateParams")
    private fun showAlertDialog(title: Int, msg: String?, btn_positive: View.OnClickListener?, btn_negative: View.OnClickListener?) {
        val inflater = LayoutInflater.from(this)
        val builder: AlertDialog.Builder
        val view: View
        val tv_title: TextView
        val tv_msg: TextView

        builder = AlertDialog.Builder(this)

        if (btn_negative != null) {
            view = inflater.inflate(R.layout.dialog_option, null)
            tv_title = view.findViewById<TextView>(R.id.dialog_title)!!
            tv_msg = view.findViewById<TextView>(R.id.dialog_content_msg)!!
            val btn_ok = view.findViewById<Button>(R.id.dialog_commit_btn)!!
            val btn_cancel = view.findViewById<Button>(R.id.dialog_cancel_btn)!!
            btn_ok.setOnClickListener(btn_positive)
            btn_cancel.setOnClickListener(btn_negative)
        } else {
            view = inflater.inflate(R.layout.dialog_confirm, null)
            tv_title = view.findViewById<TextView>(R.id.dialog_title)!!
            tv_msg = view.findViewById<TextView>(R.id.dialog_content_msg)!!
            val btn_ok = view.findViewById<Button>(R.id.dialog_commit_btn)!!
            btn_ok.setOnClickListener(btn_positive)
        }

        tv_title.setText(title)
        tv_msg.text = msg

        builder.setView(view)
        builder.create()
        // Not cancelable, so back and outside taps cannot close it and showingAlert is cleared
        // only by a button.
        builder.setCancelable(false)

        // Skips showing while the activity is finishing, so no dialog is attached to a window that
        // is going away.
        if (!isFinishing) popupDialog = builder.show()
    }

    /**
     * Only operation code 110 has an effect: it hides the dialog if progressShowing is true and
     * shows it otherwise. Any other code does nothing.
     */
    private fun toggleProgressDialog(operationCode: Int) {
        when (operationCode) {
            110 -> if (progressShowing) {
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                    progressShowing = false
                }
            } else {
                progressDialog!!.show()
                progressShowing = true
            }
        }
    }

    /**
     * Reports a cancel through the result extra while still returning RESULT_OK, so callers must
     * read the extra to tell outcomes apart.
     */
    private fun finishWithCancel() {
        fidoResult = FidoResult(FidoErrorDefine.ErrorCode.CANCELED_TO_AUTHENTICATION_ERROR.value(), "CANCEL_TO_AUTHENTICATION")

        intent = intent
        intent.putExtra("result", fidoResult!!.toString())

        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    /**
     * Back always ends with a cancel result instead of a bare finish, so the caller gets a
     * "result" extra.
     */
    override fun onBackPressed() {
        finishWithCancel()
    }

    /**
     * The home image closes the drawer and brings MainActivity forward, clearing activities above
     * it. It then finishes this activity without calling setResult and plays a fade transition.
     */
    override fun onClick(view: View) {

        when (view.id) {
            R.id.cancel_Img -> drawerLayout!!.closeDrawer(Gravity.END)

            R.id.home_img -> {
                drawerLayout!!.closeDrawer(Gravity.END)
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    /**
     * Passes the base class's fidoOperationType to the fragment under "TYPE". The transaction is
     * begun before setContentView but replace is called after it, once the fragment_content
     * container exists. commitAllowingStateLoss lets the commit go through even after state has
     * been saved.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val data = Bundle()
        data.putInt("TYPE", fidoOperationType)

        fingerPrintFragment = FingerPrintFragment()
        fingerPrintFragment!!.arguments = data

        val fragmentTransaction = fragmentManager.beginTransaction()

        setContentView(R.layout.activity_fido)

        fragmentTransaction.replace(R.id.fragment_content, fingerPrintFragment)
        fragmentTransaction.commitAllowingStateLoss()

        progressDialog = DialogProgressView(this)
        progressDialog!!.setTitle(R.string.request_fido)
        progressDialog!!.setDialogMsg(resources.getString(R.string.processing_request_fido_result))
        // Transparent window background, so only the custom progress view is drawn.
        progressDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        drawerLayout = findViewById(R.id.drawer_layout)

        val navigationView = findViewById<NavigationView>(R.id.nav_view)!!
        navigationView.setNavigationItemSelectedListener(this)

        menuTitle = findViewById(R.id.tv_menu_title)

        val home_img = findViewById<ImageView>(R.id.home_img)!!
        home_img.setOnClickListener(this)
        val cancel_Img = findViewById<ImageView>(R.id.cancel_Img)!!
        cancel_Img.setOnClickListener(this)
    }

    /**
     * The inflated menu holds action_menu, which onOptionsItemSelected uses to toggle the drawer.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Dismisses any open dialogs before super.onDestroy so none stays attached to the destroyed
     * window.
     */
    override fun onDestroy() {
        if (progressDialog != null) progressDialog!!.dismiss()
        if (popupDialog != null) popupDialog!!.dismiss()

        super.onDestroy()
    }

    /**
     * Status code 0 is ignored. The first when picks the text: most codes replace statusMessage
     * with a string resource; 105 keeps the given message unless it is null or empty; unknown
     * codes give null. Codes 108, 109, 110, 111 and 113 also advance the stored failure count
     * through initializeFailedCount. The second when decides whether to finish, retry or open
     * settings.
     */
    override fun onFIDOAuthenticationFailed(statusCode: Int, statusMessage: String?) {
        if (statusCode != 0) {
            var requestResultMessageToDisplay: String? = statusMessage

            when (statusCode) {
                102 -> requestResultMessageToDisplay = resources.getString(R.string.message_fido_fingerprint_timeout)

                104 -> requestResultMessageToDisplay = resources.getString(R.string.message_fido_fingerprint_cancelled)

                105 -> {
                    // 전달받은 메시지가 없을 때만 기본 문구 사용
                    if (requestResultMessageToDisplay.isNullOrEmpty()) {
                        requestResultMessageToDisplay = resources.getString(R.string.message_fido_fingerprint_quality_failed)
                    }
                }

                106 -> requestResultMessageToDisplay = resources.getString(R.string.message_fido_fingerprint_not_support_device)

                107 -> requestResultMessageToDisplay = resources.getString(R.string.message_fido_fingerprint_user_cancelled_by_touch_outside)

                108 -> {
                    initializeFailedCount(Constants.getUserName())
                    requestResultMessageToDisplay = resources.getString(R.string.message_fido_fingerprint_operation_denied)
                }

                109 -> {
                    initializeFailedCount(Constants.getUserName())
                    // Example: stored count 2 and maxErrorCount 5 give failedCount 2, a stored
                    // count of 3, and the text fingerprint_auth + " 3 / 5" +
                    // message_fido_error_count_end.
                    requestResultMessageToDisplay = resources.getString(R.string.fingerprint_auth) + " " + (failedCount + 1) + " / " + maxErrorCount + resources.getString(R.string.message_fido_error_count_end)
                }

                110 -> {
                    initializeFailedCount(Constants.getUserName())
                    requestResultMessageToDisplay = resources.getString(R.string.message_fido_fingerprint_authentication_mode_entered)
                }

                111 -> {
                    initializeFailedCount(Constants.getUserName())
                    requestResultMessageToDisplay = resources.getString(R.string.fingerprint_auth) + " " + (failedCount + 1) + " / " + maxErrorCount + resources.getString(R.string.message_fido_error_count_end)
                }

                112 -> requestResultMessageToDisplay = resources.getString(R.string.message_fido_fingerprint_is_registered_nothing)

                113 -> {
                    initializeFailedCount(Constants.getUserName())
                    requestResultMessageToDisplay = resources.getString(R.string.message_fido_fingerprint_failed_limit_out)
                }

                114 -> requestResultMessageToDisplay = resources.getString(R.string.message_fido_fingerprint_lock_mode_entered)

                116 -> requestResultMessageToDisplay = resources.getString(R.string.message_fido_fingerprint_uuid_different)

                else -> requestResultMessageToDisplay = null
            }

            // 에러 발생에 따라 현재의 finger manager 작업을 cancel
            cancelAuthenticationIdentify()

            // 지문이벤트를 받는 UI의 처리를 위하여 callback 함수 파라미터 토대로 생성된 에러메시지를 popup으로 표시
            if (!showingAlert) {
                // Set before the branch so further failures that arrive while the alert is open
                // are ignored.
                showingAlert = true

                when (statusCode) {
                    // Terminal case: a one-button alert whose OK finishes with
                    // IS_NOT_TRY_FINGERPRINT_AUTHENTICATE.
                    102, 113 -> if (requestResultMessageToDisplay == lastMessage) showingAlert = false else {
                        lastMessage = requestResultMessageToDisplay
                        fidoResult = FidoResult(FidoErrorDefine.ErrorCode.IS_NOT_TRY_FINGERPRINT_AUTHENTICATE.value(), "CAN'T USE FINGERPRINT AUTHENTICATION")
                        showAlertDialog(R.string.request_result_result, requestResultMessageToDisplay, View.OnClickListener {
                            popupDialog!!.dismiss()
                            showingAlert = false
                            intent = intent
                            intent.putExtra("result", fidoResult!!.toString())
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }, null)
                    }

                    // No dialog is shown: the flag is cleared at once and the activity finishes
                    // with the same cancel result as finishWithCancel.
                    104, 107 -> if (requestResultMessageToDisplay == lastMessage) showingAlert = false else {
                        lastMessage = requestResultMessageToDisplay
                        showingAlert = false
                        fidoResult = FidoResult(FidoErrorDefine.ErrorCode.CANCELED_TO_AUTHENTICATION_ERROR.value(), "CANCEL_TO_AUTHENTICATION")
                        intent = intent
                        intent.putExtra("result", fidoResult!!.toString())

                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }

                    // Unlike the other cases there is no lastMessage check, so this alert always
                    // appears; OK finishes with IS_NOT_SUPPORTED_FIDO_DEVICE.
                    106 -> {
                        lastMessage = requestResultMessageToDisplay
                        fidoResult = FidoResult(FidoErrorDefine.ErrorCode.IS_NOT_SUPPORTED_FIDO_DEVICE.value(), "DON'T SUPPORTED DEVICE")
                        showAlertDialog(R.string.request_result_result, requestResultMessageToDisplay, View.OnClickListener {
                            popupDialog!!.dismiss()
                            showingAlert = false
                            intent = intent
                            intent.putExtra("result", fidoResult!!.toString())
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }, null)
                    }

                    // Two-button alert that does not finish and leaves fidoResult unchanged. OK
                    // opens the system security settings, and cancel only closes the dialog.
                    112 -> if (requestResultMessageToDisplay == lastMessage) showingAlert = false else {
                        lastMessage = requestResultMessageToDisplay
                        showAlertDialog(R.string.request_result_result, requestResultMessageToDisplay, View.OnClickListener {
                            popupDialog!!.dismiss()
                            showingAlert = false
                            // 지문 등록을 위해 보안 설정 화면으로 이동
                            val settingsIntent = Intent("android.settings.SECURITY_SETTINGS")
                            // NEW_TASK starts the settings screen in its own task, apart from this
                            // activity.
                            settingsIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(settingsIntent)
                        }, View.OnClickListener {
                            popupDialog!!.dismiss()
                            showingAlert = false
                        })
                    }

                    // One-button alert whose OK finishes with WORKED_FINGERPRINT_TIME_LOCK.
                    114 -> if (requestResultMessageToDisplay == lastMessage) showingAlert = false else {
                        lastMessage = requestResultMessageToDisplay
                        fidoResult = FidoResult(FidoErrorDefine.ErrorCode.WORKED_FINGERPRINT_TIME_LOCK.value(), "WORKED_FINGERPRINT_TIME_LOCK")
                        showAlertDialog(R.string.request_result_result, requestResultMessageToDisplay, View.OnClickListener {
                            popupDialog!!.dismiss()
                            showingAlert = false
                            intent = intent
                            intent.putExtra("result", fidoResult!!.toString())
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }, null)
                    }

                    else -> {
                        // Covers 105, 108 to 111, 116 and unknown codes; an unknown code shows the
                        // dialog with a null message. OK restarts identification instead of
                        // finishing.
                        lastMessage = requestResultMessageToDisplay
                        // 확인 후 지문 인증 재시도
                        showAlertDialog(R.string.request_result_result, requestResultMessageToDisplay, View.OnClickListener {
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
     * Calls the toggle with 110 first, which shows the progress dialog when it is hidden, then
     * hands over to the base class's afterOperationSuccess.
     */
    override fun onFIDOAuthenticationSuccess() {
        toggleProgressDialog(110)
        afterOperationSuccess()
    }

    /**
     * Every drawer item only closes the drawer; no item leads anywhere.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        drawerLayout!!.closeDrawer(Gravity.END)

        return true
    }

    /**
     * action_menu opens or closes the end drawer and consumes the event. The home button goes
     * through onBackPressed, so it ends with a cancel result, then still falls through to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        if (id == R.id.action_menu) {
            if (drawerLayout != null) {
                if (drawerLayout!!.isDrawerOpen(Gravity.END)) {
                    drawerLayout!!.closeDrawer(Gravity.END)

                } else {
                    drawerLayout!!.openDrawer(Gravity.END)
                }
            } else {
                drawerLayout!!.openDrawer(Gravity.END)
            }
            return true
        } else if (id == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Hides the progress dialog whenever the activity leaves the foreground.
        if (progressDialog != null) progressDialog!!.dismiss()
        progressShowing = false
    }

    /**
     * fido타입에 따라 구별하여 fido메뉴 타이틀을 설정한다..
     */
    override fun onResume() {
        super.onResume()

        // FIDO type 1 selects the k_fido label set and any other value selects the pure_fido set.
        // Registration gets the register label, authentication and transaction confirmation share
        // the authenticate label, and any other type gets the deregister label.
        if (Constants.getFidoType() == 1) {
            //kfido
            if (fidoOperationType == Constants.OperationType.REQ_REGISTRATION.value()) {
                menuTitle!!.text = resources.getString(R.string.label_fido_registe_k_fido_fingerprint)
            } else if (fidoOperationType == Constants.OperationType.REQ_AUTHENTICATION.value() ||
                fidoOperationType == Constants.OperationType.REQ_TRANSACTION_CONFIRMATION.value()
            ) {
                menuTitle!!.text = resources.getString(R.string.label_fido_authenticate_k_fido_fingerprint)
            } else {
                menuTitle!!.text = resources.getString(R.string.label_fido_deregiste_k_fido_fingerprint)
            }
        } else {
            //pure fido
            if (fidoOperationType == Constants.OperationType.REQ_REGISTRATION.value()) {
                menuTitle!!.text = resources.getString(R.string.label_fido_registe_pure_fido_fingerprint)
            } else if (fidoOperationType == Constants.OperationType.REQ_AUTHENTICATION.value() ||
                fidoOperationType == Constants.OperationType.REQ_TRANSACTION_CONFIRMATION.value()
            ) {
                menuTitle!!.text = resources.getString(R.string.label_fido_authenticate_pure_fido_fingerprint)
            } else {
                menuTitle!!.text = resources.getString(R.string.label_fido_deregiste_pure_fido_fingerprint)
            }
        }
    }

    /**
     * Reads the user's stored count (the cert counter for FIDO type 1, the plain counter
     * otherwise) into failedCount. It writes count + 1 while below maxErrorCount, rewrites
     * maxErrorCount when equal, and leaves a larger value untouched. Example: stored 4 with max 5
     * stores 5 and the fragment shows 5 / 5.
     */
    private fun initializeFailedCount(userName: String) {

        if (Constants.getFidoType() == 1) {
            //kfido
            failedCount = mFidoUtil.getCertAuthenticationFailedCount(userName)
            if (maxErrorCount == failedCount) {
                mFidoUtil.setCertAuthenticationFailedCount(userName, maxErrorCount)
            } else if (maxErrorCount > failedCount) {
                mFidoUtil.setCertAuthenticationFailedCount(userName, failedCount + 1)
            }
        } else {
            //pure fido
            failedCount = mFidoUtil.getAuthenticationFailedCount(userName)
            if (maxErrorCount == failedCount) {
                mFidoUtil.setAuthenticationFailedCount(userName, maxErrorCount)
            } else if (maxErrorCount > failedCount) {
                mFidoUtil.setAuthenticationFailedCount(userName, failedCount + 1)
            }
        }

        // The fragment may be null only before onCreate has run; otherwise its count view is
        // refreshed with the same attempt number used in the messages.
        if (fingerPrintFragment != null) {
            fingerPrintFragment!!.setErrorCountView(failedCount + 1, maxErrorCount)
        }
    }
}
