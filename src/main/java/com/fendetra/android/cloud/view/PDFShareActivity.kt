/*
 * Receives a file shared into the app with ACTION_SEND, checks its MIME type and size, and
 * forwards it to CloudMainActivity before finishing itself. onCreate runs initialize only on
 * Android 7.0 or later. A non-empty stored access token decides the route. Signed-in users get the
 * externalPdf preference set to "Y" plus the file's name, type and Uri. Others are sent to the
 * non-member page with no file data. Rejected files end in an error dialog instead.
 */
package com.fendetra.android.cloud.view

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle

import com.fendetra.android.R
import com.fendetra.android.util.Util

/**
 * <p>Description: 외부 앱에서 공유된 PDF 파일을 받아 CloudMainActivity로 전달하는 Activity</p>
 * <p>미로그인: 비회원 페이지로 이동</p>
 * <p>로그인: externalPdf Flag 설정 후 외부 문서 File 명, Type, Uri를 CloudMainActivity로 전송</p>
 */

class PDFShareActivity : CloudBasisActivity() {
    override fun initialize() {
        if (intent != null) {
            val action = intent.action
            val type = intent.type
            // Any other action, or a missing or empty type, falls through with no dialog and no
            // navigation.
            if (Intent.ACTION_SEND == action && type != null && 0 != type.length) {
                if ("application/*" == type || "application/pdf" == type || "application/octet-stream" == type) {
                    val obj = intent.extras?.get(Intent.EXTRA_STREAM)
                    // A size the helper cannot report becomes Long.MAX_VALUE, so an unknown-size
                    // file takes the too-large branch. The limit is 30 * 1024 * 1024 = 31,457,280
                    // bytes.
                    val streamURI = obj as? Uri
                    if (streamURI == null) {
                        alertDialogShow(
                            R.string.request_result_result,
                            resources.getString(R.string.message_unisign_cannot_get_file_normally),
                            true
                        )
                        return
                    }
                    // 30MB 미만의 파일만 처리
                    if ((getFileSize(streamURI) ?: Long.MAX_VALUE) < 30 * 1024 * 1024) {
                        val pdfName = getFileName(streamURI)
                        val initIntent = Intent(this, CloudMainActivity::class.java)
                        val accessToken = this.getSharedPreferenceData("accessToken")
                        if (accessToken != null && 0 < accessToken.length) {
                            // externalPdf Flag 설정
                            this.setSharedPreferenceData("externalPdf", "Y")
                            initIntent.putExtra("requestCode", 103)
                            initIntent.putExtra("FileName", pdfName)
                            initIntent.putExtra("FileType", type)
                            initIntent.putExtra(Intent.EXTRA_STREAM, streamURI)
                            // Only the octet-stream type switches to the decrypt page and adds
                            // WebviewMode; the two PDF types open the plain viewer.
                            if ("application/octet-stream" == type) {
                                initIntent.putExtra("InitPage", "https://docs.service.example:8443/pdf/decrypt/view")
                                // WebviewMode = decrypt : 암호화 해제 모드
                                initIntent.putExtra("WebviewMode", "decrypt")
                            } else {
                                initIntent.putExtra("InitPage", "https://docs.service.example:8443/pdf/view")
                            }
                        } else { // 미로그인 상태
                            // The non-member route sets neither the externalPdf flag nor any file
                            // extras.
                            initIntent.putExtra("InitPage", "https://docs.service.example:8443/non/member/view")
                        }
                        // With CLEAR_TOP plus SINGLE_TOP, an existing CloudMainActivity in the
                        // task is reused, activities above it are cleared, and it receives this
                        // intent through onNewIntent.
                        initIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(initIntent)
                        finish()
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    } else {
                                // The button handler dismisses mPopupDlg and then finishes this
                                // activity.
                                alertDialogShow(R.string.request_result_result, resources.getString(R.string.message_unidocsign_cannot_select_high_capacity_files),
                                { v ->
                                    mPopupDlg!!.dismiss()
                                    finish()
                                }, null)

                    }
                } else {
                    // Unsupported MIME types and a null intent show the same error message.
                    alertDialogShow(
                        R.string.request_result_result,
                        resources.getString(R.string.message_unisign_cannot_get_file_normally),
                        true
                    )
                }
            }
        } else {
            alertDialogShow(
                R.string.request_result_result,
                resources.getString(R.string.message_unisign_cannot_get_file_normally),
                true
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android 7.0 이상
            Util.getAdvertiseId(this)
            initialize()
        } else { //Android 7.0 미만
            alertDialogShow(
                R.string.request_result_result,
                resources.getString(R.string.message_unidocsign_not_supported_beta_version), false
            )
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val bundle = intent.extras
            val streamURI = intent.data
        }
    }
}
