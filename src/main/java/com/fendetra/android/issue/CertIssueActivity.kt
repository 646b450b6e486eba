/*
 * Runs a certificate-issue screen that first makes sure two runtime permissions are granted and
 * then builds its toolbar, drawer and content. Once permissions are settled, initialize works out
 * whether the screen was opened directly, by another app through intent extras, or by a web link
 * carrying query parameters. For the last two, it stores the request code, return parameters and
 * return URL in the shared MsgManager singleton and checks the caller's app key. On failure it
 * hands back an error intent and closes. The issue-info fragment is added only when the launch
 * mode and license result agree, and onStop later reads MsgManager's request code to decide
 * whether to close.
 */
package com.fendetra.android.issue

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.fendetra.android.R
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.issue.fragment.CertIssueInfoFragment
import com.fendetra.android.util.MsgManager
import com.fendetra.android.util.Util
import com.fendetra.android.view.BasisActivity
import com.fendetra.android.view.MainActivity
import com.fendetra.exception.InitializeException
import com.google.android.material.navigation.NavigationView

class CertIssueActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private var homeImg: ImageView? = null
    private var cancelImg: ImageView? = null
    /**
     * Sent with every permission request and matched in onRequestPermissionsResult, so results for
     * other request codes are ignored there.
     */
    private val permissionRequestCode = 0x01 // 퍼미션 요청 코드

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cert_issue)

        // 런타임 권한 체크
        checkPermissions()
    }

    /**
     * 권한 체크 메서드
     */
    private fun checkPermissions() {
        // Initialization starts here only when both permissions are already held; otherwise it
        // waits for onRequestPermissionsResult to call initialize.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {
            /*
            * 두 권한(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE)이 모두 부여된 경우에 실행됩니다.
            * 이 블록에서는 추가 작업 없이 초기화를 진행합니다.
            */
            initialize()
        } else {
            /**
                ActivityCompat.shouldShowRequestPermissionRationale는 이전에 권한 요청이 거부된 적이 있을 경우 true를 반환합니다.
             */
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE) &&
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ) {
                // This branch and the one below send the same request for both permissions, so the
                // rationale result does not change what the user sees.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    permissionRequestCode
                )
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    permissionRequestCode
                )
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Requires at least two results, one per requested permission; an empty array, as when the
        // request is interrupted, leaves the screen uninitialized.
        if (requestCode == permissionRequestCode && grantResults.size > 1) {
            // Counts granted entries, e.g. [GRANTED, DENIED] gives 1, which is not the size 2, so
            // the dialog is shown instead of initialize.
            var result = 0
            for (result_perm in grantResults)
                if (result_perm == PackageManager.PERMISSION_GRANTED) {
                    result++
                }
            if (result == grantResults.size) {
                initialize()
            } else {
                val message =
                    resources.getString(R.string.message_unisign_agree_to_use_the_permission)
                // The dialog's positive action dismisses it and requests both permissions again,
                // so the user cycles here until both are granted.
                alertDialogShow(this, R.string.request_permission, message, View.OnClickListener {
                    mPopupDlg?.dismiss()

                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        permissionRequestCode
                    )
                }, null)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return when (item.itemId) {
            R.id.action_menu -> {
                // The drawer opens from the END edge, so every open, close and check in this class
                // uses GravityCompat.END.
                if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                    mDrawerLayout!!.closeDrawer(GravityCompat.END)
                } else {
                    mDrawerLayout!!.openDrawer(GravityCompat.END)
                }
                true
            }

            // Runs onBackPressed first, which may only close an open drawer, then returns the
            // superclass result for the same item.
            android.R.id.home -> {
                onBackPressed()
                super.onOptionsItemSelected(item)
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        mDrawerLayout!!.closeDrawer(GravityCompat.END)
        return true
    }

    override fun initialize() {
        try {
            // Registers the built-in key before any caller-supplied key. An InitializeException is
            // only printed, and setup continues.
            CertToolkitMgr.SetAppInfo(this, FendetraSign.getUniSignKey())
        } catch (e: InitializeException) {
            e.printStackTrace()
        }

        var fragment: Fragment

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        mDrawerLayout = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        val navigationView =
            findViewById<View>(R.id.nav_view) as NavigationView
        navigationView.setNavigationItemSelectedListener(this)
        homeImg = findViewById(R.id.home_img)
        homeImg!!.setOnClickListener(this)
        cancelImg = findViewById(R.id.cancel_Img)
        cancelImg!!.setOnClickListener(this)

        mAdView = findViewById(R.id.ad_view)
        mAdView!!.setOnClickListener(mAdViewClickLister)

        MsgManager.getInstance().initValue()
        val extras = intent.extras
        val data = intent.data

        // A non-empty extras bundle that does not come from a browser is treated as an API call
        // from another app. Browser launches fall through to the URI query branch below.
        if (extras != null && extras.size() > 0 && !extras.containsKey("com.android.browser.application_id")) { // 웹브라우저로 실행한 경우는 제외
            // 외부 API로 사용할 경우
            mRequestCode = extras.getInt("requestCode")
            MsgManager.getInstance().mRequestCode = mRequestCode
            mAppKey = extras.getString("appkey")
            // callingPackage is only non-null when this activity was started for a result, so an
            // app that uses startActivity leaves mAppId null.
            mAppId = callingPackage // 호출하는 패키지명

            // appKey의 공백을 '+'로 복원
            if (!mAppKey.isNullOrEmpty())
                // Every space becomes '+', e.g. "ab cd" becomes "ab+cd", so a key whose '+'
                // characters arrived as spaces matches its original form.
                mAppKey = mAppKey!!.replace(' ', '+')
            val rtnParams = extras.getStringArray("rtnParam")
            MsgManager.getInstance().setReturnParam(rtnParams)
            mUsingApp = true
        } else {
            // Only a URI with a non-empty encoded query counts as a web-link launch; a bare URI
            // leaves mUsingApp unchanged.
            if (data != null && data.encodedQuery != null) {
                val str = data.encodedQuery
                if (str!!.isNotEmpty()) {
                    // Web Link(App link)로 실행했을 경우
                    val strRequestCode = data.getQueryParameter("requestCode")
                    if (!strRequestCode.isNullOrEmpty()) {
                        // A non-numeric value such as "abc" keeps the previous mRequestCode rather
                        // than failing.
                        mRequestCode = strRequestCode.toIntOrNull() ?: mRequestCode
                        MsgManager.getInstance().mRequestCode = mRequestCode
                    }
                    val returnURL = data.getQueryParameter("retURL")
                    MsgManager.getInstance().mReturnURL = returnURL
                    // App 호출 패키지명
                    mAppId = if (returnURL != null) Util.getAppID(returnURL) else null
                    mAppKey = data.getQueryParameter("appkey")

                    // appKey의 공백을 '+'로 복원
                    if (!mAppKey.isNullOrEmpty()) mAppKey = mAppKey!!.replace(' ', '+')
                    val rtnParams = data.getQueryParameters("rtnParam")
                    MsgManager.getInstance().setReturnParam(rtnParams)

                    // 웹브라우저 패키지명 저장
                    if (extras != null && extras.containsKey("com.android.browser.application_id")) {
                        // The browser's package id is kept so later steps can tell which browser
                        // tab started the request.
                        MsgManager.getInstance().mBrowserTab = extras.getString("com.android.browser.application_id")
                    }

                    mUsingApp = true
                }
            }
        }
        // Only external launches are checked; each failure branch builds an error intent with code
        // 1 and then finishes this activity.
        if (mUsingApp) { // 외부에서 호출된 경우만 라이선스 체크
            if (mAppKey.isNullOrEmpty()) {
                mErrorMsg = "라이선스 체크 실패(-1059)"
                val errorIntent = doIntent(1, MsgManager.getInstance().messageCheck(mErrorMsg))
                // With a return URL (web-link launch) the error intent is started directly;
                // otherwise it is set as the activity result for the calling app.
                if (MsgManager.getInstance().mReturnURL != null) {
                    startActivity(errorIntent)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                } else {
                    setResult(Activity.RESULT_OK, errorIntent)
                    finishActivity(MsgManager.getInstance().mRequestCode)
                }
                finish()
            } else if (mAppKey?.length == 8) {
                mErrorMsg = resources.getString(R.string.message_unisign_err10103)
                val errorIntent = doIntent(1, MsgManager.getInstance().messageCheck(mErrorMsg))
                if (MsgManager.getInstance().mReturnURL != null) {
                    startActivity(errorIntent)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                } else {
                    setResult(Activity.RESULT_OK, errorIntent)
                    finishActivity(MsgManager.getInstance().mRequestCode)
                }
                finish()
            } else {
                try {
                    // The caller's key replaces the one set earlier, before the license is
                    // checked. If SetAppInfo throws, mLicenseCheck keeps whatever value it had.
                    CertToolkitMgr.SetAppInfo(this, mAppKey)
                    mLicenseCheck = CertToolkitMgr.getInstance().checkLicense(mAppId, mAppKey)
                } catch (e: InitializeException) {
                    e.printStackTrace()
                }
                if (!mLicenseCheck) {
                    mErrorMsg = resources.getString(R.string.message_unisign_err10102)
                    val errorIntent = doIntent(1, MsgManager.getInstance().messageCheck(mErrorMsg))
                    if (MsgManager.getInstance().mReturnURL != null) {
                        startActivity(errorIntent)
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    } else {
                        setResult(Activity.RESULT_OK, errorIntent)
                        finishActivity(MsgManager.getInstance().mRequestCode)
                    }
                    // Only this failure path clears MsgManager's values before finishing; the two
                    // earlier error paths leave them set.
                    MsgManager.getInstance().initValue()
                    finish()
                }
            }
        }
        // The condition holds exactly when mUsingApp equals mLicenseCheck. For a failed external
        // check it is false, so no fragment is added after finish() was called above.
        if ((!mUsingApp && !mLicenseCheck) || (mUsingApp && mLicenseCheck)) { // 외부 호출은 라이선스 체크 통과 시에만, 직접 실행은 그대로 진행
            fragment = CertIssueInfoFragment()
            val ft = supportFragmentManager.beginTransaction()
            ft.add(R.id.fragment_content, fragment)
            // initialize can run from the permission callback, so the commit is allowed even if
            // the state has already been saved.
            ft.commitAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        // mDrawerLayout stays null until initialize runs, so the back key must tolerate a screen
        // whose permissions were never granted.
        if (mDrawerLayout != null) {
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
                return
            }
        }
        super.onBackPressed()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.home_img -> {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
                val intent = Intent(this, MainActivity::class.java)
                // The home icon returns to MainActivity with these flags, and this activity then
                // finishes so it does not stay behind it.
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }

            // The cancel icon only closes the drawer and leaves the screen open.
            R.id.cancel_Img -> mDrawerLayout!!.closeDrawer(GravityCompat.END)
        }
    }

    override fun onStop() {
        super.onStop()
        // Closing the drawer when the screen stops means it is closed when the user comes back.
        if (mDrawerLayout != null) {
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            }
        }
        // 요청 코드가 -1이면 종료
        if (MsgManager.getInstance().mRequestCode == -1) finish()
    }
}
