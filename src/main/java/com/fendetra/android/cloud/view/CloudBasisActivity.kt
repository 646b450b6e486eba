/*
 * Base activity for the cloud screens, giving them dialogs, string preferences, storage-permission
 * handling and helpers for files reached through URIs. Subclasses supply initialize(), which runs
 * once both storage permissions asked for with request code 1 are granted. Dialogs shown through
 * alertDialogShow are kept in mPopupDlg, so closeDialog and onDestroy can dismiss the latest one.
 * Preferences are read and written as strings in the SecaasInfo file in private mode.
 */
package com.fendetra.android.cloud.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.fendetra.android.R
import com.fendetra.android.cloud.common.CloudConstants
import com.fendetra.android.common.FendetraSign
import java.io.File
import java.io.InputStream

abstract class CloudBasisActivity : Activity() {

    /**
     * Returns null when the key has never been written.
     */
    private fun readPreference(key: String): String? {
        val prefs = getSharedPreferences(CloudConstants.SECAAS_DATABASE, 0)
        return prefs.getString(key, null)
    }

    private fun writePreference(key: String, value: String) {
        val pref = getSharedPreferences(CloudConstants.SECAAS_DATABASE, 0)
        val editor = pref.edit()
        editor.putString(key, value)
        // apply() updates memory at once and writes to disk in the background.
        editor.apply()
    }

    protected var mAppId: String? = null
    protected var mAppKey: String? = null
    protected var mLicenseCheck: Boolean = false
    protected var mErrorMessage: String? = null
    protected var mRequestCode: Int = 0
    /**
     * Holds only the most recently shown dialog; earlier dialogs stop being tracked once it is
     * replaced.
     */
    protected var mPopupDlg: android.content.DialogInterface? = null
    protected abstract fun initialize()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before any content view is set, so subclasses should call setContentView after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // The application must be a FendetraSign
        application as FendetraSign
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the last tracked dialog so it is not left attached to a destroyed window.
        closeDialog()
    }

    /**
     * 보여지는 다이얼로그를 종료한다.
     */
    protected fun closeDialog() {
        if (mPopupDlg != null) {
            mPopupDlg!!.dismiss()
        }
    }

    @SuppressLint("InflateParams")
    fun alertDialogShow(title: Int, msg: String, finishOnClick: Boolean) {
        val inflater     = LayoutInflater.from(this)
        val dialogView   = inflater.inflate(R.layout.dialog_confirm, null)
        val titleView    = dialogView.findViewById<TextView>(R.id.dialog_title)!!
        val contentView  = dialogView.findViewById<TextView>(R.id.dialog_content_msg)!!
        val commitBtn    = dialogView.findViewById<Button>(R.id.dialog_commit_btn)!!

        titleView.setText(title)
        contentView.setText(msg)

        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setView(dialogView)
        // The dialog returned here is discarded; show() below builds a fresh dialog from the same
        // builder settings, and that one is displayed.
        builder.create()

        // While the activity is finishing, nothing is shown and mPopupDlg keeps its earlier value.
        if (!this.isFinishing) {
            mPopupDlg = builder.show()
        }

        // The listener dismisses the dialog that was current when it was set up
        val dialog = mPopupDlg

        commitBtn.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                dialog!!.dismiss()

                if (finishOnClick) {
                    finish()
                }
            }
        })
    }

    /**
     * A button is added only when its listener is non-null, so passing two nulls gives a dialog
     * with no buttons. This dialog is not stored in mPopupDlg, so closeDialog does not dismiss it.
     */
    fun showAlert(msg: String, okText: Int, okListener: DialogInterface.OnClickListener?, noText: Int, noListener: DialogInterface.OnClickListener?) {
        val context = this

        val builder = AlertDialog.Builder(context)

        builder.setTitle(R.string.label_unisign_notification)
        builder.setMessage(msg)

        if( okListener != null ) {
            builder.setPositiveButton(okText, okListener)
        }

        if( noListener != null ) {
            builder.setNegativeButton(noText, noListener)
        }

        builder.show()
    }

    /**
     * 사용자에게 정보를 보여주기 위한 화면을 다이얼로그 형태의 WINDOW를 생성하여 표시 한다.
     */
    @SuppressLint("InflateParams")
    fun alertDialogShow(title: Int, msg: String,
                        okListener: View.OnClickListener, noListener: View.OnClickListener?) {
        // Unlike the finishOnClick variant, these buttons do not dismiss the dialog on their own,
        // so okListener has to dismiss mPopupDlg itself, as the permission handler below does.
        val inflater: LayoutInflater
        val builder: AlertDialog.Builder
        var processDlg: View? = null

        inflater = LayoutInflater.from(this)

        var titleView: TextView? = null
        var contentMsgView: TextView? = null
        var commitBtn: Button? = null
        var cancelBtn: Button? = null
        builder = AlertDialog.Builder(this)

        // A non-null noListener selects the two-button dialog_option layout; otherwise the
        // one-button dialog_confirm layout is used.
        if (noListener != null) // 취소 버튼이 있는 경우
        {


            processDlg = inflater.inflate(R.layout.dialog_option, null)
            if (processDlg == null) throw NullPointerException()
            titleView = processDlg!!.findViewById<TextView>(R.id.dialog_title)!!
            contentMsgView = processDlg.findViewById<TextView>(R.id.dialog_content_msg)!!
            commitBtn = processDlg.findViewById<Button>(R.id.dialog_commit_btn)!!
            cancelBtn = processDlg.findViewById<Button>(R.id.dialog_cancel_btn)!!

            if (commitBtn == null) throw NullPointerException()
            commitBtn.setOnClickListener(okListener)
            if (cancelBtn == null) throw NullPointerException()
            cancelBtn.setOnClickListener(noListener)

        } else // 취소 버튼이 없는 경우
        {


            processDlg = inflater.inflate(R.layout.dialog_confirm, null)
            if (processDlg == null) throw NullPointerException()
            titleView = processDlg!!.findViewById<TextView>(R.id.dialog_title)!!
            contentMsgView = processDlg.findViewById<TextView>(R.id.dialog_content_msg)!!
            commitBtn = processDlg.findViewById<Button>(R.id.dialog_commit_btn)!!

            if (commitBtn == null) throw NullPointerException()
            commitBtn.setOnClickListener(okListener)

        }

        if (titleView == null) throw NullPointerException()
        titleView.setText(title)
        if (contentMsgView == null) throw NullPointerException()
        contentMsgView.setText(msg)

        builder.setView(processDlg)

        // 표시할 대화창을 불러오고 보여준다.
        builder.create()
        // This still takes effect, because show() builds the dialog from the builder's current
        // settings; the back button cannot dismiss the dialog, so the user must press a button.
        builder.setCancelable(false)

        // 대화창을 출력한후 variable에 다이얼로그 넣는다.
        if (!isFinishing)
        {
            mPopupDlg = builder.show()
        }
    }


    // 저장된 프리퍼런스 데이터 획득
    fun getSharedPreferenceData(key: String): String? {
        return readPreference(key)
    }

    // 프리퍼런스에 데이터 저장
    fun setSharedPreferenceData(key: String, value: String) {
        writePreference(key, value)
    }


    override fun onRequestPermissionsResult(requestCode: Int
        , permissions: Array<String>
        , grantResults: IntArray
    ) {
        // Only request code 1 is handled; results for any other code are ignored.
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                initialize()

            } else {

                // This is false when the user chose not to be asked again. In that case nothing is
                // shown and initialize() is not called.
                val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (showRationale) {
                    val msg: String = resources.getString(R.string.message_unisign_agree_to_use_the_permission)
                    // The OK button asks again with code 1, so the answer returns to this method,
                    // repeating until the permissions are granted or the rationale is no longer
                    // offered.
                    alertDialogShow(R.string.request_permission, msg, View.OnClickListener {
                        // 팝업창 종료
                        if (mPopupDlg != null) {
                            mPopupDlg!!.dismiss()
                        }
                        ActivityCompat.requestPermissions(this,
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            1)

                    }, null)
                }


            }
            return
        }
    }

    @SuppressLint("Recycle")
    fun getFileName(uri: Uri?): String? {
        var result: String? = null
        // For content URIs, the name is taken from the DISPLAY_NAME column of the first row, and
        // only the part after the last '/' is kept.
        if (uri?.scheme == "content") {
            val cursor: Cursor? = contentResolver.query(uri, null, null, null, null)
            cursor.use { cursor ->
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))?.substringAfterLast('/')
                    }
                }
            }
        }
        // Fallback for non-content URIs or a missing display name. For example, the path
        // "/storage/a/b.pdf" yields "b.pdf"; a path with no '/' is kept whole, and a null uri
        // gives null.
        if (result == null) {
            result = uri?.path
            val cut = result?.lastIndexOf('/')
            if (cut != -1) {
                result = result?.substring(cut!! + 1)
            }
        }
        // "." and ".." are returned as null rather than as file names.
        if (result == "." || result == "..") {
            return null
        }
        return result
    }

    /**
     * modified filename
     *
     */
    fun appendSuffixName(directoryFile: File, orgFileName: String, seq: Int): String? {
        // Returns the first name that does not exist in directoryFile, recursing until one is
        // free; it only picks a name and creates no file. orgFileName must contain a '.', because
        // the name is split at the last one into base and extension.
        val orgFile = File(directoryFile, orgFileName)
        if (!(orgFile.exists())) {  // 파일이 존재하지 않는 경우
            return orgFileName
        } else {    // 파일이 존재하는 경우
            var newSeq = 1
            val addSuffixName = "_" + seq
            val tempFileName = orgFileName.substring(0, orgFileName.lastIndexOf("."))
            val fileExtName = orgFileName.substring(orgFileName.lastIndexOf("."))
            var newFileName = ""

            // Worked example: with seq 1, "doc.pdf" becomes "doc_1.pdf", and if that also exists,
            // its numeric suffix "1" is bumped to give "doc_2.pdf". A non-numeric suffix, as in
            // "my_doc.pdf", throws NumberFormatException, and seq is appended instead, giving
            // "my_doc_1.pdf".
            val appendSeq = if ((orgFileName.lastIndexOf("_") != -1) && (!tempFileName.endsWith("_"))) {
                val lastNum = orgFileName.substring(orgFileName.lastIndexOf("_") + 1, orgFileName.lastIndexOf(fileExtName))
                try {
                    (Integer.parseInt(lastNum) + 1).also { newSeq = it }
                    newFileName = tempFileName.substring(0, tempFileName.lastIndexOf("_")) + "_" + newSeq + fileExtName
                    newSeq + 1
                } catch (e: NumberFormatException) {
                    newFileName = tempFileName + addSuffixName + fileExtName
                    newSeq + 1
                }
            } else {
                newFileName = tempFileName + addSuffixName + fileExtName
                newSeq + 1
            }
            return appendSuffixName(directoryFile, newFileName, appendSeq)
        }
    }

    /**
     * Reads the whole stream into memory. It returns null when uri is null or no stream is opened,
     * and use() closes the stream afterwards.
     */
    fun readTextFromUri(uri: Uri?): ByteArray? {
        val inputStream: InputStream? =  if (uri != null) {
            contentResolver.openInputStream(uri)
        } else {
            null
        }

        val bis = inputStream?.buffered()
        return bis?.use { it.readBytes() }
    }
    
    /**
     * Reads the SIZE column from the first row of the query and closes the cursor; it returns null
     * when the query yields no cursor or no row.
     */
    fun getFileSize(uri: Uri): Long? {

        val returnCursor: Cursor? = contentResolver.query(uri, null, null, null, null)

        val hasRow = returnCursor?.moveToFirst() == true
        val sizeIndex: Long? = if (hasRow) returnCursor?.getLong(returnCursor!!.getColumnIndex(OpenableColumns.SIZE)) else null
        returnCursor?.close()

        return sizeIndex
    }

}
