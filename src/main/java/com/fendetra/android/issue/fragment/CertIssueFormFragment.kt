/*
 * Collects a certificate issue request (authority, reference number, authorization code and a
 * password entered twice), checks it, and issues the certificate on a background thread. A click
 * on the issue button runs validateInput. When that reports no problem, startIssue opens the
 * progress dialog and starts IssueThread, which calls CertToolkitMgr and posts the returned error
 * text, or null, to issueHandler. The handler closes the progress dialog and shows a success or
 * error popup through onManageDialog. progressShown is shared by the start and finish paths, so
 * calls with code 110 must alternate between showing and dismissing.
 */
package com.fendetra.android.issue.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListPopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fendetra.android.R
import com.fendetra.android.core.CertListMgr
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.util.CheckPassword
import com.fendetra.android.util.ModelessPopup
import com.fendetra.android.util.MsgManager
import com.fendetra.android.util.PWTextWatcher
import com.fendetra.android.view.BasisActivity
import com.fendetra.android.view.CertMenuActivity
import com.fendetra.android.view.custom.DialogProgressView
import com.fendetra.android.view.fragment.BasisFragment

/**
 * The fragment is its own listener for the button click, the authority field touch and the
 * authority list selection.
 */
class CertIssueFormFragment : BasisFragment(), View.OnClickListener,
    View.OnTouchListener, AdapterView.OnItemClickListener {
    private var authorityView: TextView? = null
    private var referenceNoView: TextView? = null
    private var authCodeView: TextView? = null
    private var certPassView: TextView? = null
    private var certPassCheckView: TextView? = null
    private var progressDialog: DialogProgressView? = null
    private var authorityPopup: ListPopupWindow? = null
    private var authorityNames: Array<String>? = null
    private var errorMessage: String? = null
    private var refNumber: String? = null
    private var authCode: String? = null
    private var password: String? = null
    /**
     * True between the two code-110 calls of one issue; onManageDialog reads it to decide whether
     * 110 shows or dismisses the dialog.
     */
    private var progressShown = false

    /**
     * Handler() with no looper argument binds to the looper of the thread that constructs the
     * fragment, so the UI work in handleMessage runs there rather than on IssueThread.
     */
    private val  issueHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // At this point progressShown is true from startIssue, so this call dismisses the
            // progress dialog rather than opening a new one.
            onManageDialog(110)
            errorMessage = msg.data.getString("error")
            // A null error means success: if logicIssueCert returned null, code 112 shows the
            // success popup, and any returned or thrown text goes to code 113.
            if (errorMessage == null) {
                onManageDialog(112)
            } else {
                onManageDialog(113)
            }
        }
    }

    /**
     * Runs the issuance off the calling thread and reports back only through a Message carrying an
     * "error" string in its data bundle.
     */
    inner class IssueThread(
        path: String,
        refNum: String?,
        authCode: String?,
        password: String,
        mHandler: Handler
    ) : Thread() {
        private val path: String
        private val refNum: String?
        private val code: String?
        private val pass: String
        private val handler: Handler

        init {
            this.path = path
            this.refNum = refNum
            this.code = authCode
            this.pass = password
            handler = mHandler
        }

        override fun run() {
            var message: String?
            try {
                // The return value is treated as error text, where null means the certificate was
                // issued; the password goes in as the bytes from Kotlin's toByteArray, which uses
                // UTF-8.
                message = CertToolkitMgr.getInstance().logicIssueCert(
                    path,
                    refNum,
                    code,
                    pass.toByteArray()
                )
            } catch (ex: Exception) {
                // A thrown exception always yields non-null text, either its trimmed message or
                // its toString when the message is null, so the handler takes the error path even
                // if the trimmed message is empty.
                message = ex.message?.trim() ?: ex.toString()
                ex.printStackTrace()
            }

            val b = Bundle()
            b.putString("error", message)

            // obtainMessage takes a pooled Message already targeted at this handler, and
            // sendMessage queues it onto the handler's looper.
            val msg = handler.obtainMessage()
            msg.data = b
            handler.sendMessage(msg)
        }
    }

    /**
     * 발급 메소드 호출
     */
    private fun startIssue() {

        // Issuance proceeds only when CertListMgr lists exactly one media entry; with zero or
        // several, the click does nothing.
        val mediaCnt = CertListMgr.getInstance().getMedia().size

        if(mediaCnt == 1) {
            onManageDialog(110)
            // The external storage root path is the location handed to logicIssueCert.
            val sdCardDir = Environment.getExternalStorageDirectory().path
            if(!password.isNullOrEmpty()) {
                val issueThread = IssueThread(
                    sdCardDir,
                    refNumber,
                    authCode,
                    password.toString(),
                    issueHandler
                )
                issueThread.start()

            }

        }
    }

    /**
     * 발급시, 각 정보들을 체크해서 유효성을 체크하는 함수이다
     */
    private fun validateInput(): Boolean {
        // Returns true when a check fails, after setting errorMessage and focusing the offending
        // field, and false when every check passes; onClick relies on this sense. It also stores
        // refNumber, authCode and password (the confirmation text) for startIssue.
        val certAuthorityName = authorityView!!.text.toString()
        refNumber = referenceNoView!!.text.toString()
        authCode = authCodeView!!.text.toString()
        val certPassword = certPassView!!.text.toString()
        password = certPassCheckView!!.text.toString()

        errorMessage = null
        var view: TextView? = null

        // Checks run in order and the first failure wins; for example, an empty reference number
        // and an empty auth code together report only the reference number message.
        if (certAuthorityName.isEmpty()) {
            errorMessage =
                resources.getString(R.string.message_unisign_select_certification_authority)
            view = authorityView
        } else if (refNumber.isNullOrEmpty()) {
            errorMessage =
                resources.getString(R.string.message_unisign_enter_reference_code)
            view = referenceNoView
        } else if (authCode.isNullOrEmpty()) {
            errorMessage = resources.getString(R.string.message_unisign_enter_auth_code)
            view = authCodeView
        } else if (certPassword.isEmpty()) {
            errorMessage =
                resources.getString(R.string.message_unisign_enter_your_cert_password)
            view = certPassView
        } else if (password.isNullOrEmpty()) {
            errorMessage =
                resources.getString(R.string.message_unisign_check_cert_password)
            view = certPassCheckView
        } else if (certPassword != password) {
            errorMessage =
                resources.getString(R.string.message_unisign_not_matched_password)
            view = certPassView
            certPassView!!.text = ""
            certPassCheckView!!.text = ""
        } else if (!CheckPassword.isValidPassword(
                certPassword,
                CheckPassword.POLICY.MinLength10Types3
            )
        ) {
            // A password that fails the CheckPassword MinLength10Types3 policy is handled like a
            // mismatch: both fields are cleared and the first is focused.
            errorMessage =
                resources.getString(R.string.message_unisign_invalid_password)
            view = certPassView
            certPassView!!.text = ""
            certPassCheckView!!.text = ""
        } else {
            // Every check passed, so errorMessage stays null.
            return false
        }

        if (view != null) {
            view.requestFocus()
        }
        return true
    }


    /**
     * 메세지 다이얼로그창
     */
    private  fun onManageDialog(id: Int) {

        // Every branch needs the activity or its resources, so nothing happens once the fragment
        // is detached.
        if( activity == null){
            return
        }

        when (id) {
            110 -> {
                // Code 110 toggles: a visible dialog is dismissed, otherwise a new one is built
                // and shown.
                if(progressShown){
                    if (progressDialog != null) {
                        progressDialog!!.dismiss()

                        progressShown = false
                    }
                } else {
                    progressDialog = DialogProgressView(activity!!)
                    progressDialog!!.setTitle(R.string.request_issue_cert)
                    progressDialog!!.setDialogMsg(resources.getString(R.string.processing_issue_cert))
                    progressDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                    progressDialog!!.show()
                    progressShown = true
                }
            }
            // Code 112 shows the success popup; its OK listener decides where to go next from
            // MsgManager's request state.
            112 -> {
                val msgResult = resources.getString(R.string.message_success_issue_cert)

                val licenseListener = View.OnClickListener {
                    mPopupDlg?.dismiss()
                    // A request code of -1 opens CertMenuActivity and finishes the current
                    // activity with a fade.
                    if (MsgManager.getInstance().mRequestCode == -1) {
                        val myIntent =
                            Intent(activity, CertMenuActivity::class.java)
                        startActivity(myIntent)
                        activity!!.finish()
                        activity!!.overridePendingTransition(
                            android.R.anim.fade_in,
                            android.R.anim.fade_out
                        )
                    }
                    else if (MsgManager.getInstance().mRequestCode != -1) {
                        // With a return URL and no next calling activity, the OK intent from
                        // doIntent is started and this activity stays open; without a return URL
                        // it becomes the activity result and the activity finishes; if
                        // mIsNextCallingActivity is true, only the popup is dismissed.
                        if (MsgManager.getInstance().mReturnURL != null
                            && !MsgManager.getInstance().mIsNextCallingActivity
                        ) {
                            val resultIntent = (activity as BasisActivity).doIntent(0, "OK")
                            startActivity(resultIntent)
                            activity!!.overridePendingTransition(
                                android.R.anim.fade_in,
                                android.R.anim.fade_out
                            )
                        } else if (!MsgManager.getInstance().mIsNextCallingActivity) {
                            val resultIntent = (activity as BasisActivity).doIntent(0, "OK")
                            activity!!.setResult(Activity.RESULT_OK, resultIntent)
                            activity!!.finish()
                        }
                    }
                }
                alertDialogShow(R.string.request_result_result, msgResult, licenseListener, null)
            }
            // Code 113 shows errorMessage, passed through MsgManager.messageCheck, in a popup that
            // only dismisses itself.
            113 -> {
                alertDialogShow(
                    R.string.request_result_result,
                    MsgManager.getInstance().messageCheck(errorMessage),
                    View.OnClickListener {
                        val alertBuilder = mPopupDlg!!
                        alertBuilder.dismiss()
                    },
                    null
                )
            }
            // Code 114 behaves exactly like 113.
            114 -> alertDialogShow(
                R.string.request_result_result,
                MsgManager.getInstance().messageCheck(errorMessage),
                View.OnClickListener {
                    val alertBuilder = mPopupDlg!!
                    alertBuilder.dismiss()
                },
                null
            )
        }
    }

    /**
     * 발급시 확인 버튼 클릭 이벤트,
     */
    override fun onClick(view: View) {
        if (view.id == R.id.cert_issue_btn) {
            // A false result from validateInput means all inputs passed; otherwise the message it
            // set is shown through code 113.
            if (!validateInput()) {
                startIssue()
            } else {
                onManageDialog(113)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.content_cert_issue_form, container, false)

        authorityView = view.findViewById<TextView>(R.id.cert_authority)
        referenceNoView = view.findViewById<TextView>(R.id.reference_no)
        authCodeView = view.findViewById<TextView>(R.id.auth_code)
        certPassView = view.findViewById<TextView>(R.id.cert_pass)
        certPassCheckView = view.findViewById<TextView>(R.id.cert_pass_check)
        val issueButton = view.findViewById<Button>(R.id.cert_issue_btn)!!

        authorityView!!.setOnTouchListener(this)
        issueButton.setOnClickListener(this)

        // Toast Popup
        val inflater: LayoutInflater = LayoutInflater.from(context as AppCompatActivity)
        val layout: View = inflater.inflate(
            R.layout.fendetra_toast_popup,
            (context as AppCompatActivity).findViewById(R.id.toast_popup) as ViewGroup?
        )
        // One toast instance is shared by both password watchers.
        val toastPopup: Toast = ModelessPopup.make(activity!!, layout)
        certPassView!!.addTextChangedListener(PWTextWatcher(activity!!, toastPopup))
        certPassCheckView!!.addTextChangedListener(PWTextWatcher(activity!!, toastPopup))

        // 인증기관 선택 Array
        authorityNames = arrayOf("예시기관")
        // The popup's adapter is backed by authorityNames, so a list position in onItemClick
        // indexes that same array.
        authorityPopup = ListPopupWindow(activity!!)
        authorityPopup!!.setAdapter(
            ArrayAdapter(
                activity!!,
                android.R.layout.simple_list_item_1, authorityNames!!
            )
        )
        authorityPopup!!.anchorView = authorityView
        authorityPopup!!.setModal(true)
        authorityPopup!!.setOnItemClickListener(this)
        // Preselects the first and only entry in the list.
        authorityPopup!!.setSelection(0)

        return view
    }

    /**
     * Fragment 가 제거될떄,
     */
    override fun onDestroy() {
        // Dismisses any open progress or message dialog so it does not outlive the fragment.
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
        if (mPopupDlg != null) {
            mPopupDlg!!.dismiss()
        }
        super.onDestroy()
    }

    /**
     * 인증기관 목록 리스트에서 한가지를 선택 했을때,
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // The position comes from the adapter built over authorityNames, so it is always within
        // that array.
        val authorityName = authorityNames!![position]
        authorityView!!.text = authorityName
        authorityPopup!!.dismiss()
    }

    /**
     * 인증기관 TextView 를 클릭했을때, 밑에 관련 목록 리스트를 보여주도록 한다.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Shows the list on every touch event delivered to the field, not only on the first press;
        // returning false leaves the event to the view's normal handling.
        authorityPopup!!.show()
        return false
    }

}
