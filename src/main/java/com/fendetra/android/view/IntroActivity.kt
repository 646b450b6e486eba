/*
 * Runs the splash screen: it animates the logo, asks for phone-state and storage-write permissions
 * and, once both are held, registers app info, rejects rooted devices or unusable external
 * storage, copies the bundled NPKI certificate assets onto each storage medium on a background
 * thread, and starts the ad data downloads. Background work reports back through Handler messages
 * whose Bundle carries an "error" string, where null means success. mInstallHandler then opens
 * MainActivity after a two-second delay or shows an error dialog. Dialogs share popupDlg so
 * listeners and onDestroy can dismiss the latest one, and errorMessage or versionCheckMsg must be
 * set before showDialogForCode reads them.
 */
package com.fendetra.android.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.os.StatFs
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.fendetra.android.R
import com.fendetra.android.ad.DataDownloaderTask
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.core.CertListMgr
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.util.DeviceManager

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.net.UnknownHostException
import java.util.ConcurrentModificationException

import kotlin.text.Charsets

/**
 * 인트로(스플래시) 화면.
 * 권한을 확인한 뒤 저장소 점검, 인증서 복사, 광고 데이터 다운로드를 진행하고 메인 화면으로 이동한다.
 */
class IntroActivity : Activity() {

    /**
     * Pipe-separated fields of the version response, starting at the "UNISIGNVER" marker. Index 1
     * holds the server version and index 2 the update message, and fetchVersionInfo replaces the
     * whole array.
     */
    private var versionMsgs: Array<String?> = arrayOfNulls(6)

    /**
     * 서버 버전이 앱 버전보다 높아 업데이트가 필요한지 여부
     */
    private var updateNeeded: Boolean = false
    /**
     * Dotted version with the dots removed and parsed as an integer, e.g. "1.2.3" becomes 123. The
     * value 0 means it was never read.
     */
    private var serverVersion: Int = 0
    private var appVersion: Int = 0
    /**
     * Text shown by the ERROR and ROOTING dialogs. It is written both on the UI thread and from
     * CertCopyThread.
     */
    private var errorMessage: String? = null
    /**
     * Text of the UPDATE dialog, copied from versionMsgs[2] by fetchVersionInfo.
     */
    private var versionCheckMsg: String? = null
    /**
     * The dialog most recently returned by showDialog. Each new dialog overwrites it, so button
     * listeners always dismiss the latest one.
     */
    private var popupDlg: DialogInterface? = null
    private var animationDrawable: AnimationDrawable? = null

    /**
     * Request code sent with requestPermissions and matched again in onRequestPermissionsResult.
     */
    private val permissionRequestCode = 1

    /**
     * 인증서 복사 스레드의 결과를 받아 메인 화면으로 이동하거나 오류 다이얼로그를 띄우는 핸들러
     */
    internal val mInstallHandler: Handler = object : Handler() {
        // A Handler created without a Looper binds to the constructing thread's looper, which is
        // the main thread for an Activity field. Messages sent from CertCopyThread are therefore
        // handled on the UI thread.
        override fun handleMessage(msg: Message) {
            // A missing key and an explicit null both read as success.
            val error = msg.data.getString("error")

            if (error == null) {
                startMainActivity()
            } else {
                // errorMessage was set by CertCopyThread before it sent the message. The ERROR
                // dialog's button still continues to the main screen.
                showDialogForCode(ERROR)
            }
        }
    }

    /**
     * 버전 확인 결과를 받아 업데이트 안내를 띄우거나 인증서 복사를 진행하는 핸들러
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // The update flag is checked before the message contents, so the update prompt takes
            // priority over any error the message carries.
            if (updateNeeded!!) {
                showDialogForCode(UPDATE)

            } else {
                // Success messages from fetchVersionInfo carry no Bundle, so this returns null and
                // the copy starts.
                val error = msg.data.getString("error")

                if (error == null) {
                    /**
                     * 별도의 thread 를 두어서 인증서 파일을 복사한다
                     */
                    val copyThread = CertCopyThread(mInstallHandler)
                    copyThread.start()

                } else {
                    /**
                     * 오류 메시지를 보여준 후 App 종료
                     */
                    showDialog(R.string.request_result_result, error,
                            View.OnClickListener {
                                // A version error closes the dialog and ends the activity instead
                                // of continuing.
                                popupDlg?.dismiss()
                                this@IntroActivity.finish()
                            }, null)
                }
            }
        }
    }

    /**
     * 제목과 메시지를 가진 다이얼로그를 띄운다.
     * 취소 리스너가 있으면 버튼 2개짜리 레이아웃을, 없으면 확인 버튼만 있는 레이아웃을 사용한다.
     */
    @SuppressLint("InflateParams")
    private fun showDialog(title: Int, msg: String?, positiveListener: View.OnClickListener, nagativeListener: View.OnClickListener?) {
        val inflater = LayoutInflater.from(this)
        val alertDialog = AlertDialog.Builder(this)

        val alertLayout: View
        val titleText: TextView
        val msgText: TextView

        // A non-null negative listener selects the two-button layout. Both layouts must provide
        // dialog_title, dialog_content_msg and dialog_commit_btn.
        if (nagativeListener != null) {
            alertLayout = inflater.inflate(R.layout.dialog_option, null)
            titleText = alertLayout.findViewById(R.id.dialog_title)!!
            msgText = alertLayout.findViewById(R.id.dialog_content_msg)!!

            val okBtn = alertLayout.findViewById<Button>(R.id.dialog_commit_btn)!!
            val cancelBtn = alertLayout.findViewById<Button>(R.id.dialog_cancel_btn)!!
            okBtn.setOnClickListener(positiveListener)
            cancelBtn.setOnClickListener(nagativeListener)

        } else {
            alertLayout = inflater.inflate(R.layout.dialog_confirm, null)
            titleText = alertLayout.findViewById(R.id.dialog_title)!!
            msgText = alertLayout.findViewById(R.id.dialog_content_msg)!!

            val okBtn = alertLayout.findViewById<Button>(R.id.dialog_commit_btn)!!
            okBtn.setOnClickListener(positiveListener)
        }

        // title is a string resource id, while msg is plain text.
        titleText.setText(title)
        msgText.text = msg

        alertDialog.setView(alertLayout)
        alertDialog.create()
        // A non-cancelable dialog cannot be dismissed with the back key, so the user has to press
        // one of its buttons.
        alertDialog.setCancelable(false)
        // Nothing is shown while the activity is finishing, and popupDlg keeps its previous value.
        if (isFinishing) {
            return
        }
        // show() builds and displays the dialog and returns it, so it can be dismissed later.
        popupDlg = alertDialog.show()
    }

    /**
     * 서버의 버전 정보를 읽어 서버 버전과 앱 버전을 구하고, 결과를 handler 로 보낸다
     * @param url 버전 정보 URL
     */
    private fun fetchVersionInfo(url: String, mHandler: Handler): Boolean {

        // Performs network I/O, so it must run off the main thread, as VersionCheckTask does. It
        // returns true only after both versions parse. Each caught failure and an empty body send
        // an "error" message and return false.
        val respBuf = StringBuffer()

        try {
            val versionURL = URL(url)
            val `is` = versionURL.openStream()

            // use closes the reader and the underlying stream even when reading fails.
            val response = `is`.bufferedReader(charset = Charsets.UTF_8).use { it.readText() }
            respBuf.append(response)

            if (respBuf.length == 0) {
                val data = Bundle()
                data.putString("error", "버전정보를 확인할 수 없습니다.\n가나다소프트 담당자에게 문의하여 주세요.")

                val msg = Message()
                msg.data = data

                mHandler.sendMessage(msg)
                return false
            }

            // indexOf gives -1 when the marker is absent. substring(-1) then throws
            // StringIndexOutOfBoundsException, which the first catch turns into a
            // version-processing error.
            val index = respBuf.toString().indexOf("UNISIGNVER")

            val result = respBuf.toString().substring(index)

            // Example: "UNISIGNVER|1.2.3|text|" splits into "UNISIGNVER", "1.2.3", "text", "".
            // dropLastWhile then removes the trailing empty entry.
            versionMsgs = result.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            // With fewer than two fields this index throws, and the generic Exception branch
            // reports that exception's message.
            val verNum = versionMsgs[1]

            // A version containing non-digits throws NumberFormatException, which is handled by
            // the generic Exception branch.
            serverVersion = verNum!!.replace(".", "").toInt()
            // A null versionName fails here and also ends in the generic Exception branch.
            appVersion = getVersionName(this@IntroActivity)!!.replace(".", "").toInt()

            if (serverVersion != 0 && appVersion < serverVersion) {
                versionCheckMsg = versionMsgs[2]
                updateNeeded = true
            }

            val msg = Message()
            // A message without data tells handler the check succeeded.
            mHandler.sendMessage(msg)
            return true
        } catch (e: StringIndexOutOfBoundsException) {
            e.printStackTrace()
            val data = Bundle()
            data.putString("error", "버전정보 처리 중 오류가 발생하였습니다.\n가나다소프트 담당자에게 문의하여 주세요.")

            val msg = Message()
            msg.data = data

            mHandler.sendMessage(msg)
            return false
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            val data = Bundle()
            data.putString("error", "버전정보를 확인할 수 없습니다.\n가나다소프트 담당자에게 문의하여 주세요.")

            val msg = Message()
            msg.data = data

            mHandler.sendMessage(msg)
            return false
        } catch (e: UnknownHostException) {
            e.printStackTrace()
            val data = Bundle()
            data.putString("error", "통신상태가 원할하지 않습니다.\n연결상태를 확인하신 후 다시 시도해 주세요.")

            val msg = Message()
            msg.data = data

            mHandler.sendMessage(msg)
            return false
        } catch (e: IOException) {
            e.printStackTrace()
            val data = Bundle()
            data.putString("error", "통신상태가 원할하지 않습니다.\n연결상태를 확인하신 후 다시 시도해 주세요.")

            val msg = Message()
            msg.data = data

            mHandler.sendMessage(msg)
            return false
        } catch (e: Exception) {
            val data = Bundle()
            data.putString("error", e.message)

            val msg = Message()
            msg.data = data

            mHandler.sendMessage(msg)
            return false
        }

    }

    /**
     * 다른서브엑티비티로 전환을 실행한다. 2초 지연을 시켜서 화면에 SPLASH 이미지를 보여준다.
     */
    private fun startMainActivity() {
        // The Runnable is posted 2000 ms later on a Handler bound to the calling thread's looper.
        // Every caller here is on the UI thread: a handler, a click listener or the permission
        // callback.
        val r = Runnable {
            val intent = Intent(this@IntroActivity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intent)
            finish()
            // The fade transition is applied right after startActivity and finish, so it replaces
            // the default animation for this switch.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            // The logo animation is stopped once the intro hands over to MainActivity.
            if (animationDrawable != null) {
                animationDrawable!!.stop()
            }
        }
        val handlerLocal = Handler()
        handlerLocal.postDelayed(r, 2000)
    }

    private fun requestAppPermissions() {
        // Both permissions must already be granted for startup to go straight to initAppData.
        // Otherwise both are requested together and the answer arrives in
        // onRequestPermissionsResult, whichever way the rationale check comes out.
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            initAppData()
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_PHONE_STATE) && ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        permissionRequestCode)
            } else {
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        permissionRequestCode)
            }
        }
    }

    private fun getVersionName(context: Context): String? {
        val pm = context.packageManager
        try {
            val packageInfo = pm.getPackageInfo(context.packageName, 0)
            return packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            // null makes the caller's non-null assertion throw, which fetchVersionInfo catches.
            return null
        }

    }

    private fun initAppData() {
        /**
         * 앱 정보와 UNISIGN KEY 를 먼저 등록을 해준다
         */
        try {
            // A failure here is only printed, and startup goes on to the device checks.
            CertToolkitMgr.SetAppInfo(this, FendetraSign.getUniSignKey())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        /**
         * 루팅된 단말이면 메시지를 보여준 후 종료한다
         */
        if (DeviceManager.checkRootingDevice()) {
            // errorMessage must be set before showDialogForCode, because the dialog reads the
            // field.
            errorMessage = "루팅된 단말입니다."
            showDialogForCode(ROOTING)
            return
        }

        /**
         * 외부 저장소의 여유 블록이 1024 개 이하이면 오류를 표시한다
         */
        try {
            val sdCard = Environment.getExternalStorageDirectory()
            val statfs = StatFs(sdCard.absolutePath)
            // freeBlocks counts blocks, not bytes. With 4096-byte blocks, 1024 blocks equals 4
            // MiB.
            val availSize = statfs.freeBlocks

            // true means 1024 or fewer blocks are free, which counts as too little space.
            val available = availSize <= 1024
            if (available) {
                errorMessage = "SD카드에 여유 공간이 충분하지 않습니다"
                // Each failed check shows a dialog and returns, so the copy and the downloads
                // never start.
                showDialogForCode(ERROR)
                return
            }
        } catch (e: Exception) {
            // Any exception while reading the storage statistics is treated as an unreadable card.
            errorMessage = "SD카드를 인식할 수 없습니다"
            showDialogForCode(ERROR)
            return
        }

        /**
         * SD 카드가 마운트 되었는지 여부를 확인한다
         */
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            errorMessage = "SD카드를 인식할 수 없습니다"
            showDialogForCode(ERROR)
            return
        }

        /**
         * 별도의 thread 를 두어서 인증서 파일을 복사한다
         */
        // The version check comes first: handler shows the update dialog or starts CertCopyThread.
        VersionCheckTask(handler).execute()

        CertToolkitMgr.getInstance()

        /**
         * 배너 광고 데이터 download
         */
        if (FendetraSign.getBannerADList().isEmpty()) {
            // Banner data is downloaded only when the current list is empty.
            val fileName = resources.getString(R.string.label_unisign_banner_ad_name)
            val bannerAdLoadTask = DataDownloaderTask(this, "https://www.vendor.example/ADBanner/json/bannerAdData.json", fileName)

            // execute runs the download on AsyncTask's background thread and returns at once.
            bannerAdLoadTask.execute()
        }

        /**
         * Main 광고 데이터 download
         */
        if (FendetraSign.getMainBannerList().isEmpty()) {
            val fileName = resources.getString(R.string.label_unisign_main_ad_name)
            val mainAdLoadTask = DataDownloaderTask(this, "https://www.vendor.example/ADBanner/json/mainAdData.json", fileName)

            mainAdLoadTask.execute()
        }

        /**
         * 팝업 광고 데이터 download
         */
        val fileName = resources.getString(R.string.label_unisign_popup_ad_name)
        // Unlike the banner and main lists, popup ad data is downloaded on every launch.
        val popupAdLoadTask = DataDownloaderTask(this, "https://www.vendor.example/ADBanner/json/popAdNewData.json", fileName)

        popupAdLoadTask.execute()
    }

    /**
     * SD 영역에 NPKI 디렉토리를 생성 후 asset 의 NPKI 하위 디렉토리들을 만들고,
     * 디렉토리 별로 하위 파일들을 복사한다. ("user" 항목과 이미 있는 파일은 건너뛴다)
     */
    private fun copyNpkiCerts(sdRoot: File?) {

        val assetManager: AssetManager
        var assets: Array<String>? = null
        var files: Array<String>? = null

        // A missing or read-only root is skipped silently, and the caller moves on to the next
        // medium.
        if (sdRoot == null || !sdRoot.exists() || !sdRoot.canWrite()) {
            return
        }

        try {
            assetManager = resources.assets

            // list returns the names directly under "NPKI". Each name is treated as a
            // subdirectory, e.g. entry "A" maps to sdRoot/NPKI/A.
            assets = assetManager.list("NPKI")

            /**
             * NPKI 디렉토리 생성
             */
            val npkiRoot = File(sdRoot, "NPKI")
            if (!npkiRoot.exists()) {
                // mkdir creates one level only, which is enough because sdRoot was checked to
                // exist.
                npkiRoot.mkdir()
            }

            /**
             * NPKI 하위 항목 별 서브 디렉토리 생성 후 파일 복사
             */
            for (asset in assets!!) {
                val npki = File(npkiRoot, asset)

                if (!npki.exists()) {
                    npki.mkdir()
                }

                files = assetManager.list("NPKI/" + asset)
                for (filename in files!!) {
                    val certfile = File(npki, filename)
                    // A "user" entry in any letter case is never copied.
                    if (filename.equals("user", ignoreCase = true)) {
                        continue
                    }

                    // Files that already exist are never overwritten, so changed asset content
                    // does not replace an earlier copy.
                    if (certfile.exists() == false) {
                        try {
                        assetManager.open("NPKI/" + asset + "/" + filename).use { inputStream ->
                        FileOutputStream(certfile).use { out ->

                        val buffer = ByteArray(1024)
                        var read = 0
                        // Each pass writes the previous chunk before reading the next one. For a
                        // 2500-byte file the writes are 0, 1024, 1024 and 452 bytes, and the loop
                        // stops on -1 before writing again.
                        while (read != -1) {
                            out.write(buffer, 0, read)
                            read = inputStream.read(buffer)
                        }

                        out.flush()
                        }
                        }
                        } catch (e: IOException) {
                            certfile.delete()
                            throw e
                        }
                    }
                }
            }

        } catch (e: IOException) {
            // An IOException abandons the remaining files for this root only. CertCopyThread still
            // goes on to the next media path.
            e.printStackTrace()
        }

    }

    /**
     * 코드에 맞는 다이얼로그를 띄운다
     * @param code 다이얼로그 종류 (ERROR, UPDATE, ROOTING)
     */
    private fun showDialogForCode(code: Int) {
        // Any code other than ERROR, ROOTING or UPDATE shows nothing.
        when (code) {
            /**
             * 오류 메시지를 보여준 후 메인 화면으로 이동
             */
            ERROR -> showDialog(R.string.request_result_result, errorMessage,
                    View.OnClickListener {
                        // After an error the user is still sent on to the main screen rather than
                        // the app closing.
                        popupDlg?.dismiss()
                        startMainActivity()
                    }, null)
            /**
             * 루팅된 단말: 메시지를 보여준 후 종료
             */
            ROOTING -> showDialog(R.string.request_result_result, errorMessage,
                    View.OnClickListener {
                        popupDlg?.dismiss()
                        // Rooted devices get no way forward: confirming closes the intro.
                        this@IntroActivity.finish()
                    }, null)
            /**
             * 상위버전을 만났기에 업데이트를 해야 할 상황일때
             */
            UPDATE -> showDialog(R.string.request_upgrade, versionCheckMsg,
                    /**
                     * 마켓의 앱 상세 화면으로 이동
                     */
                    View.OnClickListener {
                        popupDlg?.dismiss()
                        // The market: scheme opens the app's detail page in the store app.
                        val uri = Uri.parse("market://details?id=com.fendetra.android")
                        val upgradeIntent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(upgradeIntent)
                        // The intro finishes, so returning from the store does not come back to
                        // it.
                        finish()
                    },
                    /**
                     * 업데이트를 거부하면 다이얼로그만 닫는다
                     */
                    View.OnClickListener {
                        // Declining only closes the dialog, and nothing else is started from here.
                        popupDlg?.dismiss()
                    })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_intro)

        /**
         * 로고용 애니메이션 설정
         */
        val logoLayout = findViewById<ImageView>(R.id.logo)!!
        // The cast that follows requires res_logo_animation to be an animation-list drawable.
        logoLayout.setBackgroundResource(R.drawable.res_logo_animation)
        animationDrawable = logoLayout.background as AnimationDrawable
        if (animationDrawable != null)
            animationDrawable!!.start()

        /**
         * 필요한 권한(전화 상태, 외부 저장소 쓰기)을 확인하고 요청한다
         */
        requestAppPermissions()
    }

    override fun onDestroy() {

        // The open dialog is dismissed before the window goes away with the activity.
        if (popupDlg != null) popupDlg!!.dismiss()

        super.onDestroy()
    }

    /**
     * 권한 요청 결과 처리.
     * 모두 허용되면 앱 데이터를 준비한 뒤 메인 화면으로 이동하고, 아니면 권한을 다시 요청하는 다이얼로그를 띄운다.
     * @param requestCode 권한 요청 코드
     * @param permissions 사용자가 요청한 권한 목록
     * @param grantResults 권한 부여 응답 결과
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        when (requestCode) {
            permissionRequestCode -> {
                var grantedCount = 0
                // Results with one or no entries are ignored; an empty array comes back when the
                // request is interrupted.
                if (grantResults.size > 1) {
                    val size = grantResults.size

                    for (state in grantResults) {
                        if (state == PackageManager.PERMISSION_GRANTED) {
                            grantedCount++
                        }
                    }

                    // When every result is granted the setup runs as on a start with the
                    // permissions already held; it opens the main screen when it is done.
                    if (grantedCount == size) {
                        initAppData()
                    } else {
                        showDialog(R.string.request_permission, resources.getString(R.string.message_unisign_agree_to_use_the_permission),
                                View.OnClickListener {
                                    popupDlg?.dismiss()
                                    // Confirming re-requests both permissions, so the loop repeats
                                    // until they are granted.
                                    ActivityCompat.requestPermissions(this@IntroActivity,
                                            arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), this@IntroActivity.permissionRequestCode)
                                }, null)
                    }

                }
            }
        }
    }

    /**
     * 각 저장 매체에 NPKI 인증서를 복사하고 그 결과를 handler 로 보내는 스레드
     */
    private inner class CertCopyThread(var handler: Handler) : Thread() {

        public override fun run() {

            // obtainMessage takes a pooled Message already targeted at this handler.
            val msg = handler.obtainMessage()
            val data = Bundle()

            try {
                val certMagnager = CertListMgr.getInstance()

                // Every path from the certificate manager's media list is processed in turn. If
                // that list changes during iteration, the ConcurrentModificationException branch
                // reports the store as unusable.
                for (path in certMagnager.media) {
                    val sdRoot = File(path)
                    copyNpkiCerts(sdRoot)
                }
                // An explicit null under "error" is what mInstallHandler reads as success.
                data.putString("error", null) // no problem
                msg.data = data
                handler.sendMessage(msg)

            } catch (e: ConcurrentModificationException) {
                errorMessage = "인증서 저장소를 사용할 수 없습니다"
                data.putString("error", errorMessage)
                msg.data = data

                handler.sendMessage(msg)

            } catch (t: Throwable) {
                // Throwable also covers Errors. The text is "오류 - " followed by the throwable's
                // toString.
                errorMessage = "오류 - $t"
                data.putString("error", errorMessage)
                msg.data = data

                handler.sendMessage(msg)
            }

        }
    }

    /**
     * 서버의 버전 정보를 확인해 앱 버전보다 높으면 업데이트가 필요하다고 표시하는 작업
     */
    @SuppressLint("StaticFieldLeak")
    internal inner class VersionCheckTask(private val mHandler: Handler) : AsyncTask<Any, Void, Void>() {

        /**
         * Clears the flag, then fetches the version. fetchVersionInfo sets updateNeeded, before its
         * success message, only when the server version is non-zero and above the app version,
         * e.g. app 123 and server 124 sets it, while server 122 leaves it false.
         */
        override fun doInBackground(vararg objects: Any): Void? {

            updateNeeded = false

            // The system property fendetra.versionServer (e.g. http://127.0.0.1:8080) sends the request to that server
            // instead, with the same path (the version server stand-in in stubs/versionserver).
            val versionServer = System.getProperty("fendetra.versionServer")
            val url = "https://www.vendor.example/crs/Android_Version.cnf"
            fetchVersionInfo(if (versionServer != null) versionServer + URL(url).path else url, mHandler)

            return null
        }
    }

    companion object {
        /**
         * These values only select a branch in showDialogForCode.
         */
        private const val ERROR = 100
        private const val UPDATE = 101
        private const val ROOTING = 102
    }
}
