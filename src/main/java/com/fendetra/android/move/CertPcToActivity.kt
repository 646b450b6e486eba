/*
 * Runs the certificate move screen. onCreate sets the layout and checks the phone-state and
 * storage permissions. initialize runs only once both are granted, either straight away or from
 * the permission result callback. It reads the request from the Intent extras sent by an app or
 * from the query string of a browser Uri, stores it in the MsgManager instance and in fields
 * inherited from BasisActivity, and checks the move license. On a missing key or a failed check it
 * hands back an error intent and finishes; otherwise it adds the certificate list fragment, and
 * the other methods drive the end-side navigation drawer.
 */
package com.fendetra.android.move

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat

import com.fendetra.android.R
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.core.CertTransferMgr
import com.fendetra.android.util.IntentHelper
import com.fendetra.android.util.MsgManager
import com.fendetra.android.util.Util
import com.fendetra.android.view.BasisActivity
import com.fendetra.android.view.MainActivity
import com.fendetra.android.view.fragment.CertListFragment
import com.fendetra.exception.InitializeException
import com.google.android.material.navigation.NavigationView

/**
 * 인증서 이동서비스 Activity
 *
 * @사용방법(Intent 필요한 Extra):
 * - appkey : 발급 받은 appKey
 * - rtnParam : 배열로 항목 전달. nullable
 * - requestCode : 호출한 Activity 구분을 위한 구분 key 값
 *
 * @사용방법(Browser Intent getData 통한 Web URL의 Query String):
 * - appkey : 발급 받은 appKey
 * - retURL : 콜백 URL
 * - rtnParam : 배열로 항목 전달. nullable
 * - requestCode : 호출한 Activity 구분을 위한 구분 key 값, nullable
 *
 */
class CertPcToActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Drawer icon that brings MainActivity forward; it is wired in initialize, so it stays null
     * until permissions are granted.
     */
    private var homeImage: ImageView? = null
    /**
     * Drawer icon that only closes the drawer.
     */
    private var cancelImage: ImageView? = null

    /**
     * Tag passed with every permission request; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private val permissionRequestCode = 1

    /**
     * 권한 체크 및 권한 요청
     */
    private fun checkPermissions() {
        // Both permissions must already be granted to skip the request; if either one is missing,
        // both are requested together.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            initialize()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) && ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                permissionRequestCode
            )
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                permissionRequestCode
            )
        }
    }

    /**
     * Runs again on each all-granted permission result, so views, listeners and the fragment are
     * set up each time it is called.
     */
    override fun initialize() {
        // Holds the license error text that is handed to doIntent when the check fails.
        var e = ""

        // Registers the built-in key first; an InitializeException is only printed, so setup goes
        // on without it.
        try {
            val appKey = FendetraSign.uniSignKey
            CertToolkitMgr.SetAppInfo(this, appKey)
            CertTransferMgr.SetAppInfo(this, appKey)
        } catch (ex: InitializeException) {
            ex.printStackTrace()
        }

        setSupportActionBar(findViewById(R.id.toolbar))
        // The non-null assertion holds because the toolbar was installed as the action bar on the
        // line above.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        mDrawerLayout = findViewById(R.id.drawer_layout)

        val navigationView = findViewById<NavigationView>(R.id.nav_view)!!
        navigationView.setNavigationItemSelectedListener(this)
        homeImage = findViewById(R.id.home_img)
        homeImage!!.setOnClickListener(this)
        cancelImage = findViewById(R.id.cancel_Img)
        cancelImage!!.setOnClickListener(this)
        mAdView = findViewById(R.id.ad_view)
        mAdView!!.setOnClickListener(mAdViewClickLister)
        var msgM = MsgManager.getInstance()
        msgM.initValue()

        // Intent 통한 외부 요청 처리
        val intent = intent
        val extras = intent.extras
        val data = getIntent().data
        // Extras that carry the browser application_id key mean a browser launch, so they skip
        // this branch and are handled by the Uri branch below.
        if (extras != null && extras.size() > 0 && !extras.containsKey("com.android.browser.application_id")) {
            // When using by application. Case Intent
            mRequestCode = extras.getInt("requestCode")
            msgM.mRequestCode = mRequestCode
            mAppKey = extras.getString("appkey")
            // callingPackage is null unless this activity was started for a result, and in that
            // case it reaches the license check as null.
            mAppId = callingPackage
            if (mAppKey != null && mAppKey!!.isNotEmpty()) {
                // Spaces are turned back into '+', so a key that arrives as "ab cd" is checked as
                // "ab+cd".
                mAppKey = mAppKey!!.replace(' ', '+')
            }
            val rtnParam = extras.getStringArray("rtnParam")
            msgM.setReturnParam(rtnParam)
            mUsingApp = true
        } else if (data != null && data.encodedQuery != null && data.encodedQuery!!.isNotEmpty()) {
            // When using by browser Uri.
            val requestCode = data.getQueryParameter("requestCode")
            if (requestCode != null && requestCode.isNotEmpty()) {
                // A non-numeric value keeps the current code: "12" gives 12, while "abc" leaves
                // mRequestCode unchanged.
                mRequestCode = requestCode.toIntOrNull() ?: mRequestCode
                msgM.mRequestCode = mRequestCode
            }
            val retURL = data.getQueryParameter("retURL")
            msgM.mReturnURL = retURL
            // The app id comes from the return URL here, instead of the calling package used in
            // the Intent case.
            mAppId = retURL?.let { Util.getAppID(it) }
            mAppKey = data.getQueryParameter("appkey")
            if (mAppKey != null && mAppKey!!.isNotEmpty()) {
                mAppKey = mAppKey!!.replace(' ', '+')
            }
            if (extras != null && extras.containsKey("com.android.browser.application_id")) {
                msgM.mBrowserTab = extras.getString("com.android.browser.application_id")
            }
            msgM.mProxyURL = data.getQueryParameter(IntentHelper.KEY.ProxyURL.toString())
            val rtnParams = data.getQueryParameters("rtnParam")
            msgM.setReturnParam(rtnParams)
            // Only browser launches set this flag in MsgManager.
            msgM.mIsNextCallingActivity = true
            mUsingApp = true
        }

        // When AppKey is null case.
        if (mUsingApp && (mAppKey == null || mAppKey!!.isEmpty())) {
            // The app or browser request has no key, so an error intent is sent back without
            // running the license check.
            val i = doIntent(1, "라이선스 체크 실패(-1059)")
            // A return URL exists only for browser requests; there the error intent is started as
            // a new activity, and otherwise it becomes this activity's result.
            if (msgM.mReturnURL != null) {
                startActivity(i)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            } else {
                setResult(Activity.RESULT_OK, i)
                finishActivity(msgM.mRequestCode)
            }
            finish()
        } else if (mUsingApp) {
            // AppKey 설정
            try {
                CertToolkitMgr.SetAppInfo(this, mAppKey)
                // Stores whether the caller's app id and key pass the move license check; any
                // exception below also counts as a failure.
                mLicenseCheck = CertToolkitMgr.getInstance().checkMovementLicense(mAppId, mAppKey)
                if (!mLicenseCheck) {
                    e = resources.getString(R.string.message_unisign_err10102)
                }
            } catch (ex: NullPointerException) {
                mLicenseCheck = false
                e = ex.message.toString()
            } catch (ex: Exception) {
                mLicenseCheck = false
                e = ex.message.toString()
            }
            // On failure, the error goes back the same way as for a missing key, and the activity
            // finishes before any list is shown.
            if (!mLicenseCheck) {
                val i = doIntent(1, e)
                msgM = MsgManager.getInstance()
                if (msgM.mReturnURL != null) {
                    startActivity(i)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                } else {
                    setResult(Activity.RESULT_OK, i)
                    finishActivity(msgM.mRequestCode)
                }
                finish()
            }
        }
        // The list fragment is added for an external request that passed the license check, or
        // when no request was read and mLicenseCheck is false.
        if (mUsingApp && mLicenseCheck || !mUsingApp && !mLicenseCheck) {
            // 인증서 목록 Fragment 추가
            val certListFragment = CertListFragment()
            val fm = supportFragmentManager
            val transaction = fm.beginTransaction()
            transaction.add(R.id.fragment_content, certListFragment)
            // commitAllowingStateLoss lets the add go through even if initialize runs from the
            // permission callback after the state has been saved.
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * An open drawer uses up the back press; only a closed drawer lets the activity handle back as
     * usual.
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

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cancel_Img -> mDrawerLayout!!.closeDrawer(GravityCompat.END)
            R.id.home_img -> {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
                val intent = Intent(this, MainActivity::class.java)
                // Returning to MainActivity reuses an existing instance instead of stacking a new
                // one, and this screen finishes.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before checkPermissions, because initialize looks up views with
        // findViewById.
        setContentView(R.layout.activity_cert_pc_to)
        checkPermissions()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onDestroy() {
        // Dismissing the permission dialog here keeps its window from outliving the activity.
        if (mPopupDlg != null) mPopupDlg!!.dismiss()
        super.onDestroy()
    }

    /**
     * Any drawer item only closes the drawer and reports that the selection was handled.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        mDrawerLayout!!.closeDrawer(GravityCompat.END)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The menu button toggles the end-side drawer, and the home arrow acts like the back key.
        if (id == R.id.action_menu) {
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            } else {
                mDrawerLayout!!.openDrawer(GravityCompat.END)
            }
            return true
        } else if (id == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // At least two results are needed, one for each permission that was requested.
        if (requestCode == permissionRequestCode && grantResults.size > 1) {
            var allowCnt = 0
            for (result in grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) allowCnt++
            }
            // Every result must be granted. For example, [GRANTED, DENIED] gives allowCnt 1, which
            // is not 2, so the dialog is shown instead.
            if (allowCnt == grantResults.size) {
                // 권한 획득 시 해당 동작 수행
                initialize()
            } else {
                // 권한 획득 실패 시 메시지 표시
                var msg = resources.getString(R.string.message_unisign_agree_to_use_the_permission)
                // The dialog button asks for both permissions again, so this method runs once more
                // with the new answers.
                alertDialogShow(
                    this,
                    R.string.request_permission,
                    msg,
                    { _: View? ->
                        mPopupDlg?.dismiss()
                        ActivityCompat.requestPermissions(
                            this,
                            arrayOf(
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ),
                            permissionRequestCode
                        )
                    }, null
                )
            }
        }
    }

    /**
     * The drawer is closed when the activity stops, so returning to the screen shows it closed.
     */
    override fun onStop() {
        super.onStop()
        if (mDrawerLayout != null) {
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            }
        }
    }
}
