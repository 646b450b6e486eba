/*
 * Base fragment that stores a caller type, shows non-cancelable dialogs built from layout
 * resources, and builds the result intent sent back to the calling service app. Only the most
 * recently shown dialog is remembered in one field, and onDestroy dismisses it. doIntent reads its
 * return data from shared state on the MsgManager singleton: return params, SID option and result,
 * and browser tab.
 */
package com.fendetra.android.fido.fragment

import android.app.AlertDialog
import android.app.Fragment
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.fendetra.android.R
import com.fendetra.android.util.IntentHelper
import com.fendetra.android.util.MsgManager
import com.fendetra.android.view.BioMenuActivity

open class FidoFragment : Fragment() {
    /**
     * Each alertDialogShow call overwrites this reference, so onDestroy can dismiss only the
     * latest dialog, which keeps it from outliving the fragment.
     */
    private var dialog: DialogInterface? = null
    private var callerType: IntentHelper.CallerType? = null

    protected val type: IntentHelper.CallerType?
        get() = callerType

    protected fun setType(type: IntentHelper.CallerType?) {
        callerType = type
    }

    override fun onDestroy() {
        // Copied to a local so the null check smart-casts it.
        val dialog = dialog
        if (null != dialog) {
            dialog.dismiss()
            this.dialog = null
        }
        super.onDestroy()
    }

    /**
     * Single-button dialog. When callActivityFinished is true, OK also opens BioMenuActivity and
     * finishes the host activity with a fade; otherwise OK only dismisses the dialog.
     */
    protected fun alertDialogShow(id: Int, msg: String, callActivityFinished: Boolean) {
        val layoutInflater = LayoutInflater.from(activity)
        val view = layoutInflater.inflate(R.layout.dialog_confirm, null)

        val tvTitle = view.findViewById<TextView>(R.id.dialog_title)!!
        val tvDesc = view.findViewById<TextView>(R.id.dialog_content_msg)!!
        val btOK = view.findViewById<Button>(R.id.dialog_commit_btn)!!
        tvTitle.setText(id)
        tvDesc.text = msg
        // The dialog is built only while the host is alive and not finishing; otherwise `dialog`
        // keeps its previous value.
        if (activity != null && !activity!!.isFinishing) {
            val builder = AlertDialog.Builder(activity)
            builder.setCancelable(false)
            builder.setView(view)
            builder.create()
            dialog = builder.show()
        }

        // the listener dismisses the dialog that was shown here
        val shownDialog = dialog
        btOK.setOnClickListener {
            shownDialog!!.dismiss()
            if (callActivityFinished) {
                val intent: Intent
                // 지문 등록, 삭제, 등록여부와 관계 없이 바이오 메뉴로 이동. 전자서명 인증은 종료
                intent = Intent(activity, BioMenuActivity::class.java)
                // Starts the menu before finishing, so overridePendingTransition afterwards sets
                // the fade for this switch.
                startActivity(intent)
                activity.finish()
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    protected fun doIntent(resultState: Int, callerUrlScheme: String?, base64FidoResult: String): Intent {
        val callIntent: Intent
        if (callerUrlScheme != null) {
            // 서비스 앱의 return scheme 으로 결과 전달
            val result = Uri.parse(callerUrlScheme + "?product_type=FIDO&ErrCode=" + base64FidoResult)

            callIntent = Intent(Intent.ACTION_VIEW)
            callIntent.data = result
        } else {
            // 서비스 앱의 return intent 로 결과 전달
            val returnParams = MsgManager.instance.mReturnParams
            callIntent = Intent()

            // The state goes under both key spellings, so a receiver reading either one finds it.
            callIntent.putExtra("resultstate", resultState)
            callIntent.putExtra("resultState", resultState)
            // The "result" key is present but holds null.
            callIntent.putExtra("result", null as String?)

            // For options 1 and 3 a successful check returns the SID value itself, while option 2
            // returns only "success". Any failure gives sidCheck "1" and "fail", and any other
            // option adds no sid extras.
            if (MsgManager.instance.mRequestSidOption == 1 ||
                    MsgManager.instance.mRequestSidOption == 3) {

                if (MsgManager.instance.mSidResult) {
                    callIntent.putExtra("sidCheck", "0")
                    callIntent.putExtra("sidResult", MsgManager.instance.mResultSidValue)
                } else {
                    callIntent.putExtra("sidCheck", "1")
                    callIntent.putExtra("sidResult", "fail")
                }

            } else if (MsgManager.instance.mRequestSidOption == 2) {

                if (MsgManager.instance.mSidResult) {
                    callIntent.putExtra("sidCheck", "0")
                    callIntent.putExtra("sidResult", "success")
                } else {
                    callIntent.putExtra("sidCheck", "1")
                    callIntent.putExtra("sidResult", "fail")
                }

            }
            // "rtnParam" is added only when MsgManager holds return params.
            if (returnParams != null) {
                callIntent.putExtra("rtnParam", returnParams)
            }
        }


        // browser tab information
        if (MsgManager.instance.mBrowserTab != null) {
            // Applies to both the scheme intent and the extras intent.
            callIntent.putExtra("com.android.browser.application_id", MsgManager.instance.mBrowserTab)
        }
        return callIntent
    }

    /**
     * A non-null noListener selects the two-button dialog_option layout; otherwise dialog_confirm
     * with OK only. Neither button is wired to dismiss here, so dismissal is left to the supplied
     * listeners or to onDestroy.
     */
    protected fun alertDialogShow(textId: Int, msg: String, okListener: View.OnClickListener, noListener: View.OnClickListener?) {
        val layoutInflater = LayoutInflater.from(activity)
        val view: View?
        val tvTitle: TextView?
        val tvDesc: TextView?
        if (noListener != null) {
            view = layoutInflater.inflate(R.layout.dialog_option, null)
            tvTitle = view!!.findViewById(R.id.dialog_title)
            tvDesc = view.findViewById(R.id.dialog_content_msg)
            val btOK = view.findViewById<Button>(R.id.dialog_commit_btn)
            val btCancel = view.findViewById<Button>(R.id.dialog_cancel_btn)
            btOK!!.setOnClickListener(okListener)
            btCancel!!.setOnClickListener(noListener)
        } else {
            view = layoutInflater.inflate(R.layout.dialog_confirm, null)
            tvTitle = view!!.findViewById(R.id.dialog_title)
            tvDesc = view.findViewById(R.id.dialog_content_msg)
            val btOK = view.findViewById<Button>(R.id.dialog_commit_btn)
            btOK!!.setOnClickListener(okListener)
        }
        tvTitle!!.setText(textId)
        tvDesc!!.text = msg
        // Same guard as the single-button variant: no dialog is shown for a finishing or missing
        // host.
        if (activity != null && !activity!!.isFinishing) {
            val builder = AlertDialog.Builder(activity)
            builder.setCancelable(false)
            builder.setView(view)
            builder.create()
            dialog = builder.show()
        }
    }

}
