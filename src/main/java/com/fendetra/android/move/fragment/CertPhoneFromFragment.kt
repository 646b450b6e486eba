/*
 * Lets the user type a 13-character authorization code into three text fields, then fetches a
 * certificate and its keys on a background thread when confirm is pressed. onClick shows the
 * progress dialog and starts AuthNumberThread. That thread steps CertTransferMgr through init,
 * receiver-info send and import, then posts a Bundle to importHandler. importHandler hides the
 * progress dialog and either shows the error dialog (id 106) or, on success, may store the
 * certificate before replacing the content with CertPassFragment, which gets the key material as
 * arguments. The errorMessage field is written by the handler and read by onManageDialog(106), and
 * onManageDialog(105) toggles the progress dialog, so its calls come in show/hide pairs.
 */
package com.fendetra.android.move.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import com.fendetra.android.R
import com.fendetra.android.core.Cert
import com.fendetra.android.core.CertListMgr
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.core.CertTransferMgr
import com.fendetra.android.util.MsgManager
import com.fendetra.android.util.Util
import com.fendetra.android.view.BasisActivity
import com.fendetra.android.view.custom.DialogProgressView
import com.fendetra.android.view.fragment.BasisFragment
import java.io.File

class CertPhoneFromFragment : BasisFragment(), View.OnClickListener {

    private var numberEditText1: EditText? = null
    private var numberEditText2: EditText? = null
    private var numberEditText3: EditText? = null
    private var confirmButton: Button? = null
    /**
     * A new instance is built each time onManageDialog(105) shows progress; onDestroy dismisses
     * whichever one is held.
     */
    private var progressDialog: DialogProgressView? = null
    /**
     * Set in onCreateView, and set again in the worker thread if it is still null there; the
     * worker's finally block calls transFinalize on it.
     */
    private var transferMgr: CertTransferMgr? = null
    private var authThread: AuthNumberThread? = null
    /**
     * Decides whether the next onManageDialog(105) call hides or shows; it only turns false when a
     * non-null progressDialog is dismissed.
     */
    private var progressShowing = false
    /**
     * Error text from the latest worker message; null means the import succeeded.
     */
    private var errorMessage: String? = null
    /**
     * Passed unchanged as the last argument of transV2SendReceiverInfo.
     */
    private val receiverInfoLength = 16

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * fragment, so handleMessage runs there rather than on AuthNumberThread.
     */
    private val importHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // This is the second 105 call after the one in onClick, so it hides the progress
            // dialog before any result dialog or navigation.
            onManageDialog(105)
            val bundle = msg.data
            // The worker puts an explicit null under "error" on success, so a null here selects
            // the success branch.
            errorMessage = bundle.getString("error")
            if (errorMessage == null) {
                val bSignCert = bundle.getByteArray("bSignCert")
                val bSignPriKey = bundle.getByteArray("bSignPriKey")
                val bKmCert = bundle.getByteArray("bKMCert")
                val bKmPriKey = bundle.getByteArray("bKMPriKey")
                val certListMgr: CertListMgr = CertListMgr.getInstance()
                // With exactly one media entry, the certificate and keys are stored under the
                // external storage root and made current before navigating; with any other count
                // they go to CertPassFragment without being stored here.
                if (certListMgr.media.size == 1) {
                    val userCert: Cert?
                    try {
                        val sdDir: File = Environment.getExternalStorageDirectory()
                        val sdPath = sdDir.getAbsolutePath()
                        // The KM certificate and key are passed only as a pair; if either is null,
                        // both arguments become null.
                        userCert = if (bKmCert != null && bKmPriKey != null) {
                            CertListMgr.getInstance()
                                .addUserCert(sdPath, bSignCert, bSignPriKey, bKmCert, bKmPriKey)
                        } else {
                            CertListMgr.getInstance()
                                .addUserCert(sdPath, bSignCert, bSignPriKey, null, null)
                        }
                        CertListMgr.getInstance().setCurCert(userCert)
                    } catch (e: Exception) {
                        onManageDialog(106)
                        e.printStackTrace()
                        return
                    }
                    // Keys match the incoming message keys, so CertPassFragment reads the same
                    // names the worker wrote.
                    val authBundle = Bundle()
                    authBundle.putByteArray("bSignCert", bSignCert)
                    authBundle.putByteArray("bSignPriKey", bSignPriKey)
                    if (bKmCert != null && bKmPriKey != null) {
                        authBundle.putByteArray("bKMCert", bKmCert)
                        authBundle.putByteArray("bKMPriKey", bKmPriKey)
                    }
                    val mCertAuthFragment: CertPassFragment = CertPassFragment()
                    mCertAuthFragment.setArguments(authBundle)
                    // If the fragment has been detached by the time the message arrives, the
                    // replacement is skipped.
                    if (activity != null) {
                        val transaction: FragmentTransaction =
                            activity!!.getSupportFragmentManager().beginTransaction()
                        transaction.replace(R.id.fragment_content, mCertAuthFragment)
                        // commitAllowingStateLoss lets the replace go through even after the host
                        // has saved its state, at the cost that it may be lost if that state is
                        // restored.
                        transaction.commitAllowingStateLoss()
                    }
                } else {
                    // Same argument bundle as the stored case, built without touching CertListMgr.
                    val h_bundle = Bundle()
                    h_bundle.putByteArray("bSignCert", bSignCert)
                    h_bundle.putByteArray("bSignPriKey", bSignPriKey)
                    if (bKmCert != null && bKmPriKey != null) {
                        h_bundle.putByteArray("bKMCert", bKmCert)
                        h_bundle.putByteArray("bKMPriKey", bKmPriKey)
                    }
                    val mCertAuthFragment: CertPassFragment = CertPassFragment()
                    mCertAuthFragment.setArguments(h_bundle)
                    if (activity != null) {
                        val transaction: FragmentTransaction =
                            activity!!.getSupportFragmentManager().beginTransaction()
                        transaction.replace(R.id.fragment_content, mCertAuthFragment)
                        transaction.commitAllowingStateLoss()
                    }
                }
            } else {
                // The worker reported a failure, so 106 shows the errorMessage that was just set.
                onManageDialog(106)
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun showConfirmDialog(title: String, msg: String) {
        val mCustomDialog: View = LayoutInflater.from(activity!!).inflate(R.layout.dialog_confirm, null)

        val mCustomTitle: TextView = mCustomDialog.findViewById<TextView>(R.id.dialog_title)!!
        val conTitle: TextView = mCustomDialog.findViewById<TextView>(R.id.dialog_content_msg)!!
        mCustomTitle.setText(title)
        conTitle.setText(msg)

        val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(activity!!)
        dialogBuilder.setView(mCustomDialog)
        dialogBuilder.create()
        dialogBuilder.setCancelable(false)

        mPopupDlg = null
        // The shown dialog goes into mPopupDlg and is also captured in finalDialog, so the button
        // dismisses this exact dialog even if mPopupDlg is later reassigned.
        mPopupDlg = dialogBuilder.show()
        val finalDialog: DialogInterface? = mPopupDlg

        val mExitDialogCommit = mCustomDialog.findViewById<Button>(R.id.dialog_commit_btn)!!
        mExitDialogCommit.setOnClickListener(DismissClickListener(finalDialog))
    }

    /**
     * Runs the toolkit check, transV2Init, transV2SendReceiverInfo and transV2ImportCert in that
     * order and stops at the first failure. Each outcome it handles ends by posting one message
     * with the result or an "error" string to the handler.
     */
    private inner class AuthNumberThread(private val authNumber: String, private val handler: Handler) : Thread() {
        override fun run() {
            val bundle = Bundle()
            // This exit and the transV2Init failure both return before the try block, so
            // transFinalize runs only after init has succeeded.
            if (CertToolkitMgr.getInstance() == null) {
                bundle.putString(
                    "error",
                    "인증서 가져오기에 실패했습니다[초기화 실패]"
                )
                val msg = handler.obtainMessage()
                msg.data = bundle
                handler.sendMessage(msg)
                return
            }
            // Reuses the instance obtained in onCreateView when one is present.
            if (transferMgr == null) {
                transferMgr = CertTransferMgr.getInstance()
            }
            val act = activity
            if (!transferMgr!!.transV2Init(act!!.getPackageName(), null, false)) {
                bundle.putString(
                    "error",
                    act.getResources()
                        .getString(R.string.message_unisign_failed_connecting_to_relay_server)
                )
                val msg = handler.obtainMessage()
                msg.data = bundle
                handler.sendMessage(msg)
                return
            }
            try {
                val udid: String = Util.getUniqueInformation(activity!!)
                val androidId: String = Settings.Secure.getString(
                    activity!!.getContentResolver(),
                    Settings.Secure.ANDROID_ID
                )

                // Sends the device's ANDROID_ID, the value from Util.getUniqueInformation, the
                // user's code and receiverInfoLength; import is attempted only if this returns
                // true.
                if (transferMgr!!.transV2SendReceiverInfo(
                        androidId,
                        udid,
                        authNumber,
                        receiverInfoLength
                    )
                ) {
                    //certificate import
                    if (transferMgr!!.transV2ImportCert()) {
                        // An explicit null under "error" tells importHandler the import succeeded.
                        bundle.putString("error", null)
                        bundle.putByteArray("bSignCert", transferMgr!!.transGetSignCert())
                        bundle.putByteArray("bSignPriKey", transferMgr!!.transGetSignPriKey())
                        // The KM pair is added only when both getters return non-null, so the
                        // handler sees both keys or neither.
                        if (transferMgr!!.transGetKmCert() != null) {
                            if (transferMgr!!.transGetKmPriKey() != null) {
                                bundle.putByteArray("bKMCert", transferMgr!!.transGetKmCert())
                                bundle.putByteArray("bKMPriKey", transferMgr!!.transGetKmPriKey())
                            }
                        }
                    } else {
                        bundle.putString(
                            "error",
                            activity!!.getResources().getString(R.string.message_unisign_failed_import_cert)
                        )
                    }
                } else {
                    bundle.putString(
                        "error",
                        activity!!.getResources()
                            .getString(R.string.message_unisign_failed_send_receiver_info)
                    )
                }
                // One send covers the success case and both false-return failures.
                val msg = handler.obtainMessage()
                msg.data = bundle
                handler.sendMessage(msg)
            } catch (ex: CertTransferMgr.TransferException) {
                val toolkitMgr: CertToolkitMgr = CertToolkitMgr.getInstance()
                bundle.putString(
                    "error",
                    "인증서 가져오기에 실패했습니다[" + toolkitMgr.getErrorMessage() + "]"
                )
                val msg = handler.obtainMessage()
                msg.data = bundle
                handler.sendMessage(msg)
            } catch (ex: Exception) {
                bundle.putString(
                    "error",
                    "인증서 가져오기에 실패했습니다[" + ex.message + "]"
                )
                val msg = handler.obtainMessage()
                msg.data = bundle
                handler.sendMessage(msg)
            } finally {
                // Runs after the message has already been sent, so the handler may be processing
                // the result while finalization is still going on.
                transferMgr!!.transFinalize()
            }
        }
    }

    override fun onClick(v: View?) {
        if (v != null) {
            if (v.id == R.id.bt_confirm) {
                // The three fields are joined with no separator; for example, 4, 4 and 5
                // characters give the required 13.
                val authNumber: String =
                    numberEditText1?.getText().toString() + numberEditText2?.getText()
                        .toString() + numberEditText3?.getText().toString()
                // Only the length is checked, not whether the characters are digits.
                if (authNumber.length == 13) {
                    // This first 105 call shows the progress dialog, and importHandler's 105 call
                    // hides it.
                    onManageDialog(105)
                    authThread = AuthNumberThread(authNumber, importHandler)
                    authThread!!.start()
                } else {
                    val errorMsg: String =
                        resources.getString(R.string.message_unisign_input_13_digit_auth_code)
                    // Too short or too long input gets a result dialog whose button only dismisses
                    // it; no thread is started.
                    alertDialogShow(R.string.request_result_result, errorMsg,
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                mPopupDlg!!.dismiss()
                            }
                        }, null
                    )
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v: View = inflater.inflate(R.layout.content_cert_phone_from, container, false)

        // Fetched here so the worker can reuse the same instance instead of fetching it again.
        transferMgr = CertTransferMgr.getInstance()
        activity!!.getCallingPackage()

        numberEditText1 = v.findViewById<EditText?>(R.id.confirm_number_1)
        numberEditText2 = v.findViewById<EditText?>(R.id.confirm_number_2)
        numberEditText3 = v.findViewById<EditText?>(R.id.confirm_number_3)

        // After the fourth character, focus jumps to the second field.
        numberEditText1!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == 4) {
                    numberEditText2!!.requestFocus()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // After the fourth character, focus jumps to the third field; the third field has no
        // watcher, so the user still has to press confirm.
        numberEditText2!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == 4) {
                    numberEditText3!!.requestFocus()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        confirmButton = v.findViewById<Button?>(R.id.bt_confirm)
        confirmButton?.setOnClickListener(this)

        return v
    }

    override fun onDestroy() {
        // Dismisses a progress dialog that may still be showing if the fragment is destroyed while
        // the worker runs.
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
        super.onDestroy()
    }

    /**
     * Dispatches on the id: 105 toggles progress, 106 shows the error result, and 107 shows the
     * time-limit notice. Other ids do nothing, and nothing runs while the fragment is detached.
     */
    fun onManageDialog(id: Int) {
        if (activity == null) {
            return
        }

        when (id) {
            // error result dialog
            106 -> {
                // The stored error text is passed through messageCheck before it is displayed.
                val errorString: String =
                    MsgManager.getInstance().messageCheck(errorMessage)
                alertDialogShow(
                    R.string.request_result_result, errorString,
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            mPopupDlg!!.dismiss()
                            // After dismissal, marks the process as successful and then picks an
                            // exit from MsgManager state. A request code of -1 means back press.
                            // Otherwise, with a return URL and mIsNextCallingActivity false, it
                            // starts the intent from doIntent(1, "FAIL"). Without a return URL and
                            // with mIsNextCallingActivity false, it returns that intent as
                            // RESULT_OK and finishes. If mIsNextCallingActivity is true, nothing
                            // more happens.
                            MsgManager.getInstance().setProcessSuccess(true)
                            if (MsgManager.getInstance().mRequestCode == -1) {
                                activity!!.onBackPressed()
                            } else {
                                if (MsgManager.getInstance()
                                        .mRequestCode != -1
                                ) {
                                    if (MsgManager.getInstance().mReturnURL != null
                                        && !MsgManager.getInstance().mIsNextCallingActivity
                                    ) {
                                        val h_intent: Intent =
                                            (activity as BasisActivity).doIntent(
                                                1,
                                                "FAIL"
                                            )
                                        startActivity(h_intent)
                                    } else {
                                        if (!MsgManager.getInstance().mIsNextCallingActivity) {
                                            val h_intent: Intent =
                                                (activity as BasisActivity).doIntent(
                                                    1,
                                                    "FAIL"
                                                )
                                            activity!!.setResult(Activity.RESULT_OK, h_intent)
                                            activity!!.finish()
                                        }
                                    }
                                }
                            }
                        }
                    }, null
                )
            }

            // time limit exceeded dialog
            107 -> {
                // The time-limit notice goes through showConfirmDialog, so its only button just
                // dismisses it.
                val strMsgTitle: String =
                    getResources().getString(R.string.request_result_result)
                val strMessage: String =
                    getResources()
                        .getString(R.string.message_unisign_time_limit_has_been_exceeded)
                showConfirmDialog(strMsgTitle, strMessage)
            }

            // toggles the progress dialog
            105 -> if (progressShowing) {
                // If progressDialog is null, progressShowing stays true and the next call takes
                // this branch again.
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                    progressShowing = false
                }
            } else {
                // Each show creates a fresh dialog and replaces the previous reference.
                progressDialog = DialogProgressView(activity!!)
                progressDialog!!.setTitle(R.string.menu_title_cert_pc_from)
                progressDialog!!.setDialogMsg(getResources().getString(R.string.processing_import_cert_phone))
                // A transparent window background leaves only the dialog's own layout visible.
                progressDialog!!.getWindow()!!
                    .setBackgroundDrawableResource(android.R.color.transparent)
                progressDialog!!.show()
                progressShowing = true
            }

            else -> {
            }
        }
    }

    /**
     * Keeps the dialog handed in at creation and dismisses exactly that one on click, whatever
     * mPopupDlg holds later.
     */
    private class DismissClickListener(private val dialog: DialogInterface?) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            dialog!!.dismiss()
        }
    }
}
