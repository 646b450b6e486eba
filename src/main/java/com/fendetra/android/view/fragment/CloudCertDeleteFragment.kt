/*
 * Shows a certificate deletion screen whose delete button opens a confirm dialog, and whose main
 * button returns to MainActivity. Confirming starts DeleteCertThread, which removes the current
 * certificate through CertListMgr while a progress dialog is shown. The thread reports back
 * through deleteHandler, which closes the progress dialog and shows a result dialog. The two sides
 * share errorMessage: the thread writes it and the handler reads it. progressShowing decides
 * whether each 119 call opens or closes the dialog, so those calls must come in show-then-hide
 * pairs.
 */
package com.fendetra.android.view.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.fendetra.android.R
import com.fendetra.android.core.Cert
import com.fendetra.android.core.CertListMgr
import com.fendetra.android.util.MsgManager
import com.fendetra.android.view.MainActivity
import com.fendetra.android.view.custom.DialogProgressView

import java.io.IOException

class CloudCertDeleteFragment : BasisFragment(), View.OnClickListener {

    /**
     * Kept as a field so both the 119 toggle and onDestroy can dismiss the same dialog instance.
     */
    private var progressDialog: DialogProgressView? = null

    private var cert: Cert? = null
    private var errorMessage: String? = null
    /**
     * Starts false, so the first 119 call opens the progress dialog and the next one closes it.
     */
    private var progressShowing: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only the two buttons get listeners here, and this fragment handles both of their clicks
        // in onClick.
        val v = inflater.inflate(R.layout.content_cloud_cert_delete, container, false)
        val cert_user = v.findViewById<View>(R.id.cert_user) as TextView
        val cert_type = v.findViewById<View>(R.id.cert_type) as TextView
        val cert_version = v.findViewById<View>(R.id.cert_version) as TextView
        val cert_no = v.findViewById<View>(R.id.cert_no) as TextView
        val cert_agency = v.findViewById<View>(R.id.cert_agency) as TextView
        val cert_issue_date = v.findViewById<View>(R.id.cert_issue_date) as TextView

        val cert_expiration_date = v.findViewById<View>(R.id.cert_expiration_date) as TextView
        val cert_algorithm = v.findViewById<View>(R.id.cert_algorithm) as TextView
        val cert_issuer = v.findViewById<View>(R.id.cert_issuer) as TextView
        val cert_dn = v.findViewById<View>(R.id.cert_dn) as TextView
        val cert_validity = v.findViewById<View>(R.id.cert_validity) as TextView
        val delete = v.findViewById<View>(R.id.delete_btn) as Button
        val main = v.findViewById<View>(R.id.main_btn) as Button

        delete.setOnClickListener(this)
        main.setOnClickListener(this)
        return v
    }

    override fun onDestroy() {
        // Closes a progress dialog that is still open if the fragment is destroyed before the
        // handler has dismissed it.
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // 118: confirm delete, 119: toggle progress, 120: success result, 121: failure result
    private fun onManageDialog(id: Int) {
        // Dialogs and resources need an attached activity, so a call made while detached does
        // nothing.
        if(activity != null) {
            when (id) {
                118 -> {
                    val message1: String = resources.getString(R.string.message_question_delete_cert1)
                    val message2: String = resources.getString(R.string.message_question_delete_cert2)
                    val message3: String = resources.getString(R.string.message_question_delete_cert3)
                    alertLongTextDialogShow(
                            R.string.request_delete_cert,
                            message1,
                            message2 + message3,
                            View.OnClickListener {
                                // The thread starts first and the dialog opens right after; when
                                // the thread finishes, the handler's own 119 call closes it.
                                DeleteCertThread(deleteHandler).start()
                                onManageDialog(119)
                            },
                            View.OnClickListener { activity!!.onBackPressed() })
                }
                // If the flag is set but no dialog exists, nothing is dismissed and the flag stays
                // true.
                119 -> if (progressShowing) {
                    if (progressDialog != null) {
                        progressDialog!!.dismiss()
                        progressShowing = false
                    }
                } else {
                    // A new dialog is built each time it is shown, replacing any earlier
                    // reference.
                    progressDialog = DialogProgressView(activity!!)
                    progressDialog!!.setTitle(R.string.request_delete_cert)
                    progressDialog!!.setDialogMsg(resources.getString(R.string.processing_delete_cert))
                    progressDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                    progressDialog!!.show()
                    progressShowing = true
                }

                // Cases 120 and 121 show the same title; they differ only in the errorMessage text
                // that the handler set just before.
                120 -> alertDialogShow(R.string.request_result_result, MsgManager.getInstance().messageCheck(errorMessage), false)

                121 -> alertDialogShow(R.string.request_result_result, MsgManager.getInstance().messageCheck(errorMessage), false)
            }
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        if(activity != null) {
            when (id) {
                R.id.delete_btn -> onManageDialog(118)
                R.id.main_btn -> {
                    val intent1: Intent = Intent(getActivity(), MainActivity::class.java)
                    // CLEAR_TOP with REORDER_TO_FRONT brings an existing MainActivity forward
                    // instead of stacking a new one on top.
                    intent1.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent1)
                    activity!!.finish()
                    activity!!.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out)
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * handleMessage runs there and not on DeleteCertThread.
     */
    private val deleteHandler = object: Handler()
    {
        override fun handleMessage(msg: Message) {
            // Closes the progress dialog first, which relies on the flag still being true from the
            // 118 step.
            onManageDialog(119)
            errorMessage = msg.data.getString("error")
            // Only null versus non-null matters here; any detailed text from the thread is
            // replaced by one of two fixed messages.
            if (errorMessage == null) {
                errorMessage = "인증서 삭제에 성공하였습니다."
                onManageDialog(120)
            } else {
                errorMessage = "인증서 삭제에 실패하였습니다."
                onManageDialog(121)
            }
        }
    }

    /**
     * Declared inner so that run can write the fragment's cert and errorMessage fields directly.
     */
    private inner class DeleteCertThread(mHandler: Handler) : Thread()
    {
        private val handler: Handler = mHandler

        override fun run() {
            errorMessage = null
            try {
                // The target is whatever certificate CertListMgr reports as current; if that is
                // null, nothing is deleted and success is reported.
                cert = CertListMgr.getInstance().curCert
                if (cert != null)
                    CertListMgr.getInstance().deleteCert(cert!!)
            } catch (e: IOException) {
                e.printStackTrace()
                errorMessage = "인증서 파일 삭제 중 오류가 발생했습니다. [" + e.message + "]"
            }
            val data = Bundle()
            // errorMessage is cleared at the start of each run, so only this run's error is sent.
            data.putString("error", errorMessage)
            // The message is taken from the handler's pool and queued to the handler's thread,
            // where handleMessage picks up the bundle.
            val msg = handler.obtainMessage()
            msg.data = data
            handler.sendMessage(msg)
        }
    }

}
