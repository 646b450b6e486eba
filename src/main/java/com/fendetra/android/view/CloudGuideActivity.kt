/*
 * Shows a scrollable HTML guide text with a drawer on the END edge, home and cancel images, an
 * install button and an ad image. onCreate wires these views and then calls initialize, which sets
 * the menu title and fills the guide text. The install button tries to launch the package named in
 * its code and, if that throws, opens that package's store page; the screen closes either way.
 * onStop may also finish the activity, depending on a request code held by the MsgManager
 * singleton, so this screen's lifetime depends on whatever sets that shared value.
 */
package com.fendetra.android.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import com.fendetra.android.R
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.util.MsgManager
import com.google.android.material.navigation.NavigationView

class CloudGuideActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    override fun initialize() {
        val menu_title_view = findViewById<TextView>(R.id.menu_title)!!
        menu_title_view.setText(getResources().getString(R.string.menu_title_cloud_guide))
        val guide_info_view : TextView = findViewById(R.id.guide_info_view)!!
        // ScrollingMovementMethod lets the TextView scroll its own long text without an enclosing
        // ScrollView.
        guide_info_view.movementMethod = ScrollingMovementMethod()

        // The two-argument fromHtml with a mode flag exists only from API 24, so older devices
        // take the one-argument overload below. Both branches carry the same markup, so any edit
        // to the text must be made in both places.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            guide_info_view.text = Html.fromHtml(
                "클라우드사인은 " +
                "클라우드에 안전하게 공동인증서 " +
                "(<small>구. 공인인증서</small>)를 " +
                "저장하여 " +
                "언제 어디서나 " +
                "인증서가 필요할 때 전자서명을 " +
                "처리하는 서비스입니다." +
                "<br/>"+
                "<br/>최고의 편의성 제공" +
                "<br/> - 클라우드 서버에 저장하여 언제 어디서나" +
                " 인증서를 간편하게 사용" +
                "<br/> - 생체정보를 이용한 간편 인증" +
                "<br/> - 기기변경 후에도 재발급이나 이동 없이 " +
                "기존 인증서 계속 사용" +
                "<br/>"+
                "<br/>인증서 유출 걱정 " +
                "ZERO" +
                "<br/> - 클라우드 HSM(Hardware Security Module)에 키를 보관하여 유출 및 탈취 방지" +
                "<br/> - 악성앱이나 스미싱으로도 유출 불가능" +
                "<br/>"+
                "<br/>강력한 보안성 제공" +
                "<br/> - 사용기기 On/Off 기능을 통하여 안전하게 " +
                "관리 가능" +
                "<br/> - 디바이스인증, 암호화 기술 적용을 통한 " +
                "데이터 보호" +
                "<br/>"+
                "<br/>클라우드사인 지금 바로 경험해보세요" +
                "<br/>관련 문의 : support@helpdesk.example" +
                "<br/>"+
                "<br/><br/>◈ 클라우드사인 앱 설치 후 이용 가능 ◈"
                , Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            // Same markup as above, parsed with the single-argument overload for devices below API
            // 24.
            guide_info_view.text = Html.fromHtml(
                "클라우드사인은 " +
                "클라우드에 안전하게 공동인증서 " +
                "(<small>구. 공인인증서</small>)를 " +
                "저장하여 " +
                "언제 어디서나 " +
                "인증서가 필요할 때 전자서명을 " +
                "처리하는 서비스입니다." +
                "<br/>"+
                "<br/>최고의 편의성 제공" +
                "<br/> - 클라우드 서버에 저장하여 언제 어디서나" +
                " 인증서를 간편하게 사용" +
                "<br/> - 생체정보를 이용한 간편 인증" +
                "<br/> - 기기변경 후에도 재발급이나 이동 없이 " +
                "기존 인증서 계속 사용" +
                "<br/>"+
                "<br/>인증서 유출 걱정 " +
                "ZERO" +
                "<br/> - 클라우드 HSM(Hardware Security Module)에 키를 보관하여 유출 및 탈취 방지" +
                "<br/> - 악성앱이나 스미싱으로도 유출 불가능" +
                "<br/>"+
                "<br/>강력한 보안성 제공" +
                "<br/> - 사용기기 On/Off 기능을 통하여 안전하게 " +
                "관리 가능" +
                "<br/> - 디바이스인증, 암호화 기술 적용을 통한 " +
                "데이터 보호" +
                "<br/>"+
                "<br/>클라우드사인 지금 바로 경험해보세요" +
                "<br/>관련 문의 : support@helpdesk.example" +
                "<br/>"+
                "<br/><br/>◈ 클라우드사인 앱 설치 후 이용 가능 ◈"
            )
        }
    }

    /**
     * Closes an open drawer instead of leaving the screen. mDrawerLayout is dereferenced with !!,
     * so onCreate must already have assigned it.
     */
    override fun onBackPressed() {
        if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout!!.closeDrawer(GravityCompat.END)
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.home_img->{
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
                val intent_main = Intent(this, MainActivity::class.java)
                // CLEAR_TOP with REORDER_TO_FRONT brings an existing MainActivity forward rather
                // than creating another one. The finish below drops this screen from the back
                // stack.
                intent_main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(intent_main)
                finish()
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out)
            }
            R.id.cancel_Img->{
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_guide)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        mDrawerLayout = findViewById(R.id.drawer_layout)
        val mNavigationView = findViewById<NavigationView>(R.id.nav_view)!!
        mNavigationView.setNavigationItemSelectedListener(this)
        val mHomeImg = findViewById<ImageView>(R.id.home_img)!!
        mHomeImg.setOnClickListener(this)
        val mCancelImg = findViewById<ImageView>(R.id.cancel_Img)!!
        mCancelImg.setOnClickListener(this)

        // This button uses its own anonymous listener rather than this activity's onClick, so it
        // is not dispatched by view id there.
        val installBtn = findViewById<LinearLayout>(R.id.commit_layout)!!
        installBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                try{
                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launch activity. The !! then throws, which moves control into the
                    // catch block that opens the store page.
                    val i = getPackageManager().getLaunchIntentForPackage("com.fendetra.android.cloudsign")
                    i!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(i)
                    // The event is sent only after startActivity returns without throwing, so a
                    // failed launch is never recorded.
                    FendetraSign.sendEventFirebaseAnalytics("go_to_the_cloudsign", "go_to_the_cloudsign");
                }catch(e : Exception){
                    // App not installed: open its store page instead
                    val intent_m = Intent(Intent.ACTION_VIEW)
                    try {
                        intent_m.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // A market: URI opens only if some installed app handles it. If none does,
                        // startActivity throws and the error is only printed.
                        intent_m.setData(Uri.parse("market://details?id=" + "com.fendetra.android.cloudsign"))
                        startActivity(intent_m)
                    } catch (e2: Exception) {
                        e2.printStackTrace()
                    }
                }
                // Runs after either branch, so the screen closes whether the launch succeeded, the
                // store page opened or neither happened.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
            }
        })

        // mAdView and mAdViewClickLister are inherited. The click listener is attached here,
        // before initialize runs.
        mAdView = findViewById<ImageView>(R.id.ad_view)
        mAdView!!.setOnClickListener(mAdViewClickLister)

        // Called last because it looks up views in the layout set above.
        initialize()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        mDrawerLayout!!.closeDrawer(GravityCompat.END)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The action menu item toggles the drawer and consumes the event. The up arrow goes
        // through onBackPressed and then still falls through to super.
        if (id == R.id.action_menu) {
            if(mDrawerLayout!!.isDrawerOpen(GravityCompat.END)){
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            }else{
                mDrawerLayout!!.openDrawer(GravityCompat.END)
            }
            return true
        }
        if (id == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Finishes the activity whenever it stops while MsgManager's shared mRequestCode equals -1. In
     * that case leaving the screen removes it instead of keeping it on the back stack for a
     * return.
     */
    override fun onStop() {
        super.onStop()
        if(MsgManager.getInstance().mRequestCode == -1){
            finish()
        }
    }


}
