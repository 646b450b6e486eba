/*
 * Customer-service screen offering four contact actions: a phone call, an advice email, the
 * homepage and a partnership inquiry email. Each action is a LinearLayout that onClick routes to a
 * private helper, which starts an external intent with a fade transition. onCreate sets up the
 * toolbar and the inherited mDrawerLayout before initialize wires the drawer icons, the inherited
 * ad view and the four rows. The call path needs the CALL_PHONE runtime permission:
 * callCustomerCenter requests it with request code 1, and onRequestPermissionsResult either dials
 * on a grant or, when a rationale applies, shows a dialog that asks again.
 */
package com.fendetra.android.view

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import com.fendetra.android.R
import com.google.android.material.navigation.NavigationView

class CustomerServiceActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * 레이아웃 리소스 설정
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_service)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // This must be assigned before initialize and before any handler runs, since they use
        // mDrawerLayout!!.
        mDrawerLayout = findViewById(R.id.drawer_layout)
        initialize()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * 액션 바 메뉴 클릭
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_menu) {
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            } else {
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
     * 백 버튼 이벤트
     */
    override fun onBackPressed() {
        if (mDrawerLayout != null) {
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * 고객센터 문의 이메일 전송
     */
    private fun sendAdviceEmail() {
        // The recipient goes in a String array because EXTRA_EMAIL takes an array of addresses.
        // The subject and body are prefilled placeholders the user edits in the chosen mail app.
        val email = resources.getString(R.string.label_unisign_center_advice_email)
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        intent.putExtra(Intent.EXTRA_SUBJECT, "[상담] 제목입력")
        intent.putExtra(Intent.EXTRA_TEXT, "본문 내용")
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * 고객센터 전화 걸기
     */
    private fun callCustomerCenter() {
        // Runtime permissions apply from API 23 on. Below that the permission is granted at
        // install, so the dialer opens directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Both branches make the same request with code 1, the value
                // onRequestPermissionsResult checks. Array(1){...} and arrayOf(...) build the same
                // one-element array.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.CALL_PHONE)) {
                    ActivityCompat.requestPermissions(this, Array(1){Manifest.permission
                            .CALL_PHONE}, 1)
                } else {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE),
                            1)
                }
            } else {
                dialCustomerCenter()
            }
        } else {
            dialCustomerCenter()
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. The user
     * confirms the call in the dialer.
     */
    private fun dialCustomerCenter() {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:15550100"))
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * 홈페이지 열기
     */
    private fun openHomePage() {
        // The scheme is prepended here, so the string resource is expected to hold the address
        // without it. ACTION_VIEW then hands the URL to a browser.
        val homepageUrl = "http://" + resources.getString(R.string.label_unisign_homepage_url)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(homepageUrl))
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * 제휴 및 구축 문의 문의
     */
    private fun sendAllianceInquiryEmail() {
        // This follows the same steps as sendAdviceEmail, with a different recipient resource and
        // subject prefix.
        val email = resources.getString(R.string.label_unisign_center_inquiry_email)
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        intent.putExtra(Intent.EXTRA_SUBJECT, "[업무제휴 및 구축문의] 제목입력")
        intent.putExtra(Intent.EXTRA_TEXT, "본문 내용")
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun initialize() {
        val navigationView = findViewById<NavigationView>(R.id.nav_view)!!
        navigationView.setNavigationItemSelectedListener(this)
        val btn_home = findViewById<ImageView>(R.id.home_img)!!
        btn_home.setOnClickListener(this)
        val btn_close = findViewById<ImageView>(R.id.cancel_Img)!!
        btn_close.setOnClickListener(this)
        // mAdView and mAdViewClickLister are inherited. The ad view is looked up here and given
        // that listener, so ad clicks are handled outside this class.
        mAdView = findViewById(R.id.ad_view)
        mAdView!!.setOnClickListener(mAdViewClickLister)
        /**
         * 고객센터 메뉴 클릭 이벤트 설정
         */
        val btn_call_customer = findViewById<LinearLayout>(R.id.center_call)!!
        val btn_send_advice_email = findViewById<LinearLayout>(R.id.email_advice)!!
        val btn_home_page = findViewById<LinearLayout>(R.id.home_page)!!
        val btn_send_alliance_inquiry_email = findViewById<LinearLayout>(R.id.alliance_inquiry)!!
        // All four rows share this activity as their listener, and onClick tells them apart by
        // view id.
        btn_call_customer.setOnClickListener(this)
        btn_send_advice_email.setOnClickListener(this)
        btn_home_page.setOnClickListener(this)
        btn_send_alliance_inquiry_email.setOnClickListener(this)
    }

    override fun onStop() {
        super.onStop()
        if (mDrawerLayout != null) {
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            }
        }
    }

    /**
     * NavigationView Item Select Event
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        mDrawerLayout!!.closeDrawer(GravityCompat.END)
        return true
    }

    /**
     * View Click Event
     */
    override fun onClick(v: View) {
        // cancel_Img closes the drawer. home_img closes it, brings up MainActivity above a cleared
        // stack, finishes and fades. The other ids start one contact helper each without touching
        // the drawer.
        when (v.id) {
            R.id.cancel_Img -> mDrawerLayout!!.closeDrawer(GravityCompat.END)
            R.id.home_img -> {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
                run {
                    val intent = Intent(this@CustomerServiceActivity, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                }
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            R.id.center_call -> callCustomerCenter()
            R.id.email_advice -> sendAdviceEmail()
            R.id.home_page -> openHomePage()
            R.id.alliance_inquiry -> sendAllianceInquiryEmail()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only request code 1, the one used for CALL_PHONE, is handled. Since exactly one
        // permission was requested, grantResults[0] holds its result.
        if (requestCode == 1 && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dialCustomerCenter()
            } else {
                // On denial, the dialer still opens, since ACTION_DIAL needs no permission. The
                // explanation dialog appears only while the system still reports that a rationale
                // should be shown. Its button dismisses the inherited mPopupDlg and requests again
                // with code 1, which leads back into this method. When no rationale is due, no
                // dialog is shown.
                dialCustomerCenter()
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.CALL_PHONE)) {
                    val msg = resources.getString(R.string.message_unisign_agree_to_use_the_permission)
                    alertDialogShow(this, R.string.request_permission, msg,
                            object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    mPopupDlg?.dismiss()
                                    ActivityCompat
                                            .requestPermissions(this@CustomerServiceActivity, arrayOf(Manifest
                                                    .permission.CALL_PHONE), 1)
                                }
                            }, null)
                }
            }
        }
    }
}
