/*
 * Base fragment that shares dialog helpers and result-intent building with its subclasses. Each
 * dialog helper runs only while the fragment is added. It inflates a layout, fills in the title
 * and message, and shows a non-cancelable AlertDialog if the activity exists and is not finishing.
 * The shown dialog is stored in mPopupDlg, which closeDialog dismisses and onDestroy calls.
 * doIntent reads the shared MsgManager instance to build the Intent that reports a result back to
 * the caller.
 */
package com.fendetra.android.view.fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import com.fendetra.android.R
import com.fendetra.android.util.IntentHelper
import com.fendetra.android.util.MsgManager
import com.fendetra.android.view.BioMenuActivity

open class BasisFragment : Fragment() {

    protected var type: IntentHelper.CallerType? = null
    /**
     * This holds the most recently shown dialog. Each show overwrites it, so closeDialog can reach
     * only the latest one.
     */
    protected var mPopupDlg: DialogInterface? = null




    protected fun closeDialog() {
        // The safe call makes this a no-op when no dialog has been shown.
        mPopupDlg?.dismiss()
    }

    /**
     * This single-button variant dismisses the dialog itself. When close is true, it also opens
     * BioMenuActivity and finishes the current activity with a fade.
     */
    protected open fun alertDialogShow(@StringRes title: Int, msg: String, close: Boolean) {
        if (isAdded) {
            val inf = LayoutInflater.from(activity)
            // The layout is inflated with a null parent because the AlertDialog gets it through
            // setView.
            val layout: View = inf.inflate(R.layout.dialog_confirm, null)
            val dialogHeader = layout.findViewById<TextView>(R.id.dialog_title)!!
            val dialogBody = layout.findViewById<TextView>(R.id.dialog_content_msg)!!
            val dialogBotton = layout.findViewById<Button>(R.id.dialog_commit_btn)!!
            dialogHeader.setText(title)

            dialogBody.setText(msg)
            val actv = activity
            if (actv != null && !actv.isFinishing) {
                val builder = AlertDialog.Builder(actv)
                // The dialog is not cancelable, so it can only be dismissed through its button or
                // closeDialog.
                builder.setCancelable(false)
                builder.setView(layout)
                builder.create()
                mPopupDlg = builder.show()
            }
            // mPopupDlg is copied here so the button dismisses the dialog held at this point, even
            // if a later call replaces the field.
            val finalPopupDlg: DialogInterface? = mPopupDlg
            dialogBotton.setOnClickListener {
                finalPopupDlg!!.dismiss()
                if (close) {
                    val intent = Intent(activity, BioMenuActivity::class.java)
                    startActivity(intent)
                    activity!!.finish()
                    // The transition is set right after finish so the switch to BioMenuActivity
                    // uses the platform fade in and out.
                    activity!!.overridePendingTransition(
                            android.R.anim.fade_in,
                            android.R.anim.fade_out
                    )
                }
            }
        }
    }

    /**
     * A non-null noListener gives the two-button option layout, and null gives the confirm layout
     * with only the OK button. This method never dismisses the dialog on a click, so the passed
     * listeners must, for example by calling closeDialog.
     */
    protected fun alertDialogShow(
            @StringRes title: Int, msg: String,
            okListener: View.OnClickListener, noListener: View.OnClickListener?
    ) {
        if (isAdded) {
            val inf = LayoutInflater.from(activity)
            val layout: View
            val dialogHeader: TextView
            val dialogBody: TextView
            val dialogBottomOk: Button
            val dialogBottonCancel: Button
            // Only the option layout has a cancel button, so dialogBottonCancel is assigned in
            // this branch only and is never read.
            if (noListener != null) { //선택 버튼(확인 / 취소 버튼)
                layout = inf.inflate(R.layout.dialog_option, null)
                dialogHeader = layout.findViewById(R.id.dialog_title)!!
                dialogBody = layout.findViewById(R.id.dialog_content_msg)!!
                dialogBottomOk = layout.findViewById(R.id.dialog_commit_btn)!!
                dialogBottonCancel = layout.findViewById(R.id.dialog_cancel_btn)!!
                dialogBottomOk.setOnClickListener(okListener)
                dialogBottonCancel.setOnClickListener(noListener)
            } else { // 확인버튼
                layout = inf.inflate(R.layout.dialog_confirm, null)
                dialogHeader = layout.findViewById(R.id.dialog_title)!!
                dialogBody = layout.findViewById(R.id.dialog_content_msg)!!
                dialogBottomOk = layout.findViewById(R.id.dialog_commit_btn)!!
                dialogBottomOk.setOnClickListener(okListener)
            }
            dialogHeader.setText(title)
            dialogBody.setText(msg)
            val actv = activity
            if (actv != null && !actv.isFinishing) {
                val builder = AlertDialog.Builder(actv)
                builder.setView(layout)
                builder.setCancelable(false)
                builder.create()
                mPopupDlg = builder.show()
            }
        }
    }

    // 보조 메시지 영역이 있는 대화상자
    protected fun alertLongTextDialogShow(
            @StringRes title: Int, msg: String, subMsg: String?,
            okListener: View.OnClickListener, noListener: View.OnClickListener?
    ) {
        // This works like the two-listener variant but adds a sub-message view. That view is
        // looked up without !!, so a layout without dialog_content_sub_msg just skips the
        // sub-message, and subMsg may be null.
        if (isAdded) {
            val inf = LayoutInflater.from(activity)
            val layout: View
            val dialogHeader: TextView
            val dialogBody: TextView
            val dialogSubBody: TextView?
            val dialogBottomOk: Button
            val dialogBottonCancel: Button
            if (noListener != null) {
                layout = inf.inflate(R.layout.dialog_option, null)
                dialogHeader = layout.findViewById(R.id.dialog_title)!!
                dialogBody = layout.findViewById(R.id.dialog_content_msg)!!
                dialogSubBody = layout.findViewById(R.id.dialog_content_sub_msg)
                dialogBottomOk = layout.findViewById(R.id.dialog_commit_btn)!!
                dialogBottonCancel = layout.findViewById(R.id.dialog_cancel_btn)!!
                dialogBottomOk.setOnClickListener(okListener)
                dialogBottonCancel.setOnClickListener(noListener)
            } else { // 확인버튼
                layout = inf.inflate(R.layout.dialog_confirm, null)
                dialogHeader = layout.findViewById(R.id.dialog_title)!!
                dialogBody = layout.findViewById(R.id.dialog_content_msg)!!
                dialogSubBody = layout.findViewById(R.id.dialog_content_sub_msg)
                dialogBottomOk = layout.findViewById(R.id.dialog_commit_btn)!!
                dialogBottomOk.setOnClickListener(okListener)
            }
            dialogHeader.setText(title)
            dialogBody.setText(msg)
            dialogSubBody?.setText(subMsg)

            val actv = activity
            if (actv != null && !actv.isFinishing) {
                val builder = AlertDialog.Builder(actv)
                builder.setView(layout)
                builder.setCancelable(false)
                builder.create()
                mPopupDlg = builder.show()
            }
        }
    }

    /**
     * Two result forms are possible. With a caller scheme, the result is an ACTION_VIEW intent
     * whose URI carries base64FidoResult, and resultState is not used. Without one, it is a plain
     * intent carrying extras.
     */
    protected fun doIntent(resultState: Int, callerUrlScheme: String?, base64FidoResult: String): Intent {
        val intent: Intent?
        if (callerUrlScheme != null) {
            val uri =
                    Uri.parse(callerUrlScheme + "?product_type=FIDO&ErrCode=" + base64FidoResult)
            intent = Intent(Intent.ACTION_VIEW)
            intent.data = uri
        } else {
            val returnParam: Array<String>? = MsgManager.instance.mReturnParams
            intent = Intent()
            // The state is put under two key spellings, resultstate and resultState, with the same
            // value.
            intent.putExtra("resultstate", resultState)
            intent.putExtra("resultState", resultState)
            intent.putExtra("result", null as String?)
            // SID options 1 and 3 return the stored SID value on success, option 2 returns only
            // "success", and any other option adds no SID extras. In every case sidCheck is "0"
            // for success and "1" for failure.
            if (MsgManager.instance.mRequestSidOption == 1 || MsgManager.instance.mRequestSidOption == 3) {
                if (MsgManager.instance.mSidResult) {
                    intent.putExtra("sidCheck", "0")
                    intent.putExtra("sidResult", MsgManager.instance.mResultSidValue)
                } else {
                    intent.putExtra("sidCheck", "1")
                    intent.putExtra("sidResult", "fail")
                }
            } else if (MsgManager.instance.mRequestSidOption == 2) {
                if (MsgManager.instance.mSidResult) {
                    intent.putExtra("sidCheck", "0")
                    intent.putExtra("sidResult", "success")
                } else {
                    intent.putExtra("sidCheck", "1")
                    intent.putExtra("sidResult", "fail")
                }
            }
            // rtnParam is added only when MsgManager holds return parameters.
            if (returnParam != null) intent.putExtra("rtnParam", returnParam)
        }
        // This runs for both intent forms. A non-empty browser tab id is put under the key used by
        // android.provider.Browser.EXTRA_APPLICATION_ID, which lets a browser reuse the tab opened
        // for that app id.
        var browserTab: String? = MsgManager.instance.mBrowserTab
        if (browserTab != null && browserTab.length != 0) {
            intent.putExtra("com.android.browser.application_id", MsgManager.instance.mBrowserTab)
        }
        return intent
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Any open dialog is dismissed before the fragment goes away, so it is not left showing
        // against the destroyed fragment.
        closeDialog()
        super.onDestroy()
    }

}
