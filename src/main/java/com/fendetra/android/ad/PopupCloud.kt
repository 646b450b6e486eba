/*
 * Shows the same image popup as PopupAD, reading from the same stored folder, but built on
 * BasisActivity with an empty initialize. The confirm image always opens the cloud intro screen
 * and logs an analytics event tagged with the current main banner. The close image, like
 * onActivityResult, either brings MainActivity back to the front or only closes the popup,
 * depending on MsgManager's request code.
 */
package com.fendetra.android.ad

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import coil.api.load

import com.fendetra.android.R
import com.fendetra.android.cloud.view.CloudIntroActivity
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.util.MsgManager
import com.fendetra.android.view.BasisActivity
import com.fendetra.android.view.MainActivity

import java.io.File

class PopupCloud : BasisActivity() {
// 저장된 광고 이미지를 팝업으로 보여주고, 확인 시 클라우드 소개 화면으로 이동하는 액티비티

    override fun initialize() {}
    private var confirmView: ImageView? = null
    private var closeView: ImageView? = null
    private var backgroundView: ImageView? = null

    private fun loadImages() {
        // 광고 이미지 저장소에 있는 이미지 파일들(배경+확인+닫기)을 읽어서 이미지뷰에 적용시킨다
        // sp 에서 cloudTimeStamp 를 읽어오고 리소스 파일에서 광고 이름을 읽어온다, 두개를 더해서 저장 경로를 만든다
        val preferenceAppName = resources.getString(R.string.label_unisign_popup_ad_name)
        val cloudTimeStamp = FendetraSign.getSharedPreferenceData(this, "popupAdInfo", preferenceAppName)

        // The preference key and ad name label are the same as in PopupAD, so both popups load
        // their images from the same folder.
        val path: String = filesDir.absolutePath + "/fendetra/" + cloudTimeStamp + "/" + resources.getString(R.string.label_unisign_popup_ad_name) + "/"
        val files = File(path).listFiles()
        if (isFinishing) {
            return // 팝업창이 종료 중인 경우에는 이미지를 불러오지 않는다.
        }
        // A null listing means the folder is missing, and the popup then closes itself instead of
        // showing empty views.
        if (files != null) {
            try {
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
        if (MsgManager.getInstance().mRequestCode == -1) {
            val intent = Intent(this@PopupCloud, MainActivity::class.java)
            // CLEAR_TOP brings back an existing MainActivity by removing the activities above it,
            // rather than stacking a new one on top.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intent)
            finish()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        } else if (MsgManager.getInstance().mRequestCode != -1) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_popup_cloud)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_DIM_BEHIND,
            WindowManager.LayoutParams.FLAG_DIM_BEHIND
        )

        backgroundView = findViewById<View>(R.id.iv_ad_background) as ImageView
        confirmView = findViewById<View>(R.id.iv_ad_confirm) as ImageView
        closeView = findViewById<View>(R.id.iv_ad_close) as ImageView
        confirmView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The event below indexes this list with mMainViewPosition, so that position must
                // be a valid index or building the event throws.
                val bannerLists = FendetraSign.getMainBannerList()
                val intent = Intent(this@PopupCloud, CloudIntroActivity::class.java)
                startActivity(intent)
                finish()
                overridePendingTransition(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
                // The first value is the banner's tag and the second adds the prefix main_, so a
                // tag of cloud gives cloud and main_cloud.
                FendetraSign.sendEventFirebaseAnalytics(
                    bannerLists[mMainViewPosition].tag.toString(),
                    "main_" + bannerLists[mMainViewPosition].tag
                )
            }
        })
        closeView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Unlike PopupAD, this path returns to MainActivity instead of the certificate
                // menu and sends no analytics event.
                if (MsgManager.getInstance().mRequestCode == -1) {
                    val intent = Intent(this@PopupCloud, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                    finish()
                    overridePendingTransition(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                    )
                } else if (MsgManager.getInstance().mRequestCode != -1) {
                    // This branch closes the popup without a fade transition, unlike the other
                    // exits.
                    finish()
                }
            }
        })
        // This runs after the views and listeners are bound, since it dereferences the views with
        // !! and may finish the activity when no folder exists.
        loadImages()
    }
}
