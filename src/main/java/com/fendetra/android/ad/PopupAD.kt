/*
 * Shows a dimmed, title-less popup whose background, confirm and close images are read from a
 * per-ad folder under the app's files directory. onCreate binds the three ImageViews and their
 * click handlers, then calls loadImages, which needs those views to be set already. The confirm
 * image opens the cloud intro screen or an external page, depending on the link in the ad
 * metadata. The close image and onActivityResult open the certificate menu or just close the
 * popup, depending on the shared request code in MsgManager, and every exit uses a fade
 * transition.
 */
package com.fendetra.android.ad

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import coil.api.load

import com.fendetra.android.R
import com.fendetra.android.cloud.view.CloudIntroActivity
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.util.MsgManager
import com.fendetra.android.view.CertMenuActivity

import java.io.File

class PopupAD : AppCompatActivity() {
// 저장된 광고 이미지를 팝업으로 보여주는 액티비티

    private var confirmView: ImageView? = null
    private var closeView: ImageView? = null
    private var backgroundView: ImageView? = null

    private fun loadImages() {
        // 광고 이미지 저장소에 있는 이미지 파일들(배경+확인+닫기)을 읽어서 이미지뷰에 적용시킨다
        // sp 에서 cloudTimeStamp 를 읽어오고 리소스 파일에서 광고 이름을 읽어온다, 두개를 더해서 저장 경로를 만든다
        val preferenceAppName = resources.getString(R.string.label_unisign_popup_ad_name)
        val cloudTimeStamp = FendetraSign.getSharedPreferenceData(this, "popupAdInfo", preferenceAppName)

        // For example, a stored value of 123 and an ad name label of X give the folder
        // filesDir/fendetra/123/X/.
        val path: String = filesDir.absolutePath + "/fendetra/" + cloudTimeStamp + "/" + resources.getString(R.string.label_unisign_popup_ad_name) + "/"
        // listFiles returns null when the folder is missing or is not a directory, and that case
        // closes the popup below; an empty folder gives an empty array, so nothing loads and the
        // popup stays open.
        val files = File(path).listFiles()
        if (isFinishing) {
            return // 팝업창이 종료 중인 경우에는 이미지를 불러오지 않는다.
        }
        if (files != null) {
            try {
                // Files are matched by substring in listing order, so a name containing both words
                // counts as confirm; when several files fall through to the background branch,
                // each later load replaces the earlier one on the same view.
                for (file in files) {
                    if (file.name.contains("confirm")) {
                        confirmView!!.load(file)
                    } else if (file.name.contains("close")) {
                        closeView!!.load(file)
                    } else {
                        backgroundView!!.load(file) // 나머지 파일들은 모두 백그라운드 광고이미지로 간주한다
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // 팝업 이미지 폴더가 없으면 팝업액티비티를 종료시킨다
            finish()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // A request code of -1 opens the certificate menu before the popup closes, and any other
        // value only closes it; the else-if is the exact complement, so one branch always runs.
        if (MsgManager.getInstance().mRequestCode == -1) {
            val intent = Intent(this@PopupAD, CertMenuActivity::class.java)
            startActivity(intent)
            finish()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        } else if (MsgManager.getInstance().mRequestCode != -1) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_popup_ad)
        // Passing the same flag as both value and mask turns on dimming behind the popup without
        // touching the window's other flags.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_DIM_BEHIND,
            WindowManager.LayoutParams.FLAG_DIM_BEHIND
        )

        backgroundView = findViewById<View>(R.id.iv_ad_background) as ImageView
        confirmView = findViewById<View>(R.id.iv_ad_confirm) as ImageView
        closeView = findViewById<View>(R.id.iv_ad_close) as ImageView
        confirmView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                val linkUrl = FendetraSign.popupADMeta?.linkUrl
                // A missing or empty link closes the popup without opening anything.
                if (linkUrl == null || linkUrl.isEmpty()) {
                    finish()
                    overridePendingTransition(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                    )
                    return
                }
                // 링크주소가 아푸리케이션 내부 광고인 경우
                if (linkUrl.startsWith("goto:cloud_signature", true)) {                       // startWith 는 대소문자 구분없이 비교하려면 true 를 전달해야 한다
                    val intent = Intent(this@PopupAD, CloudIntroActivity::class.java)
                    startActivity(intent)
                    finish()
                    overridePendingTransition(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                    )
                } else {                      // 링크주소가 일반 웹페이지 주소인 경우
                    // Any other non-empty link is parsed as a URI and handed to whichever app
                    // handles ACTION_VIEW.
                    val uri =
                        Uri.parse(FendetraSign.popupADMeta!!.linkUrl) // 광고 클릭시, 지정한 곳으로 웹 오픈
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    // 액티비티가 이미 task에 있다면 새로 생성하지 않고, 그 위의 액티비티들을 정리한 뒤 기존 인스턴스를 사용한다
                    intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    )
                    // The request code 1000 is never checked, because onActivityResult branches
                    // only on MsgManager's request code.
                    startActivityForResult(intent, 1000)
                    // Finishing right after the start removes the popup from the back stack, so
                    // returning from the viewer does not show it again.
                    finish()
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
            }
        })
        closeView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (MsgManager.getInstance().mRequestCode == -1) {
                    val intent = Intent(this@PopupAD, CertMenuActivity::class.java)
                    startActivity(intent)
                    finish()
                    overridePendingTransition(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                    )
                    // Only this path sends an analytics event, and it does so after the menu has
                    // been started.
                    FendetraSign.sendEventFirebaseAnalytics(
                        "popup",
                        "popup"
                    );
                } else if (MsgManager.getInstance().mRequestCode != -1) {
                    finish()
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
            }
        })
        // This call comes last because it dereferences the views assigned above with !!, and it
        // can itself finish the activity when the image folder is missing.
        loadImages()
    }

}
