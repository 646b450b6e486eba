/*
 * Sets up and hosts the CertPhoneFromFragment screen, but only after the phone-state and
 * external-storage permissions are both granted. onCreate sets the layout and checks the
 * permissions; initialize runs either right away or from onRequestPermissionsResult once every
 * requested permission comes back granted. initialize registers app info with the two certificate
 * managers and wires the toolbar, the end-side drawer and the click listeners. It then reads
 * caller parameters from intent extras or a URI query into base-class fields and the shared
 * MsgManager instance. A caller with no app key, or one that fails the license check, gets an
 * error intent and the activity finishes; otherwise the fragment fills the content area.
 */
package com.fendetra.android.move

import android.Manifest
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
import androidx.drawerlayout.widget.DrawerLayout

import com.fendetra.android.R
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.core.CertTransferMgr
import com.fendetra.android.move.fragment.CertPhoneFromFragment
import com.fendetra.android.util.IntentHelper
import com.fendetra.android.util.MsgManager
import com.fendetra.android.util.Util
import com.fendetra.android.view.BasisActivity
import com.fendetra.android.view.MainActivity
import com.fendetra.exception.InitializeException
import com.google.android.material.navigation.NavigationView

class CertPhoneFromActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Set in initialize, so it stays null until both permissions are granted.
     */
    private var homeImageView: ImageView? = null
    private var cancelImageView: ImageView? = null

    /**
     * 권한 요청 코드.
     */
    private val permissionRequestCode = 1

    /**
     * 권한 요청 & 체크
     */
    private fun checkAndRequestPermissions() {
        // 권한이 있는경우
        // 단말 정보 확인 가능 권한이 & 사설(외부) 저장소 쓰기 권한
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
            == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED
        ) {
            // With both permissions already held, setup happens at once and no result callback
            // follows.
            initialize();
        } else {
            // 퍼미션을 거부한 사용자에게 정보를 제공해야 하는 경우
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Both branches issue the same request for both permissions with
                // permissionRequestCode, which onRequestPermissionsResult matches on.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    permissionRequestCode
                )
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    permissionRequestCode
                )
            }
        }
    }

    override fun initialize() {

        try {
            // A failure here is only printed, and setup of the views continues.
            CertToolkitMgr.SetAppInfo(this, FendetraSign.uniSignKey)
            CertTransferMgr.SetAppInfo(this, FendetraSign.uniSignKey)
        }
        catch (e: InitializeException) {
            e.printStackTrace()
        }

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The drawer opens from the END side; onBackPressed, onClick, onOptionsItemSelected and
        // onStop all use this field.
        mDrawerLayout = findViewById<View>(R.id.drawer_layout) as DrawerLayout?

        val navigationView = findViewById<NavigationView>(R.id.nav_view)!!
        navigationView.setNavigationItemSelectedListener(this)

        homeImageView = findViewById(R.id.home_img)
        homeImageView?.setOnClickListener(this)

        cancelImageView = findViewById(R.id.cancel_Img)
        cancelImageView?.setOnClickListener(this)

        mAdView = findViewById(R.id.ad_view)
        mAdView?.setOnClickListener(mAdViewClickLister)
        // Resets MsgManager's shared values before this launch's caller parameters are written
        // into it.
        MsgManager.instance.initValue()

        /**---- 호출앱에서 호출했을 때 반환값이 있을경우 처리  ----*/
        val bundle = intent.extras
        val uri = intent.data

        // Extras that carry the browser application id skip this branch, so a browser launch is
        // parsed from its URI instead, and that id is kept as mBrowserTab.
        if(bundle != null && bundle.size() > 0 && !bundle.containsKey("com.android.browser.application_id")){
            mRequestCode = bundle.getInt("requestCode")
            MsgManager.instance.mRequestCode = mRequestCode

            mAppKey = bundle.getString("appkey")
            // The app id comes from the calling package, which is null when the activity was not
            // started for a result.
            mAppId = callingPackage
            if(!mAppKey.isNullOrEmpty())
                // Spaces become '+', so a key passed as "ab cd" is checked as "ab+cd".
                mAppKey = mAppKey?.replace(' ','+', ignoreCase = false)

            var rtnParam = bundle.getStringArray("rtnParam")
            MsgManager.instance.setReturnParam(rtnParam)
            mUsingApp = true
        } else if(uri != null && !uri.encodedQuery.isNullOrEmpty()) {
            var requestCode :String? = uri.getQueryParameter("requestCode")

            if(!requestCode.isNullOrEmpty()){
                // A value that is not a number, such as "abc", keeps the earlier mRequestCode.
                mRequestCode = requestCode.toIntOrNull() ?: mRequestCode
                MsgManager.instance.mRequestCode = mRequestCode
            }

            val returnURL = uri.getQueryParameter("retURL")
            MsgManager.instance.mReturnURL = returnURL
            // When retURL is absent, mAppId is set to null.
            mAppId = returnURL?.let { Util.getAppID(it) }    // URL 로부터 앱 ID 를 추측한다.
            mAppKey = uri.getQueryParameter("appkey")

            if(!mAppKey.isNullOrEmpty()) {
                // getQueryParameter decodes '+' as a space, so this turns those spaces back into
                // '+'.
                mAppKey = mAppKey?.replace(' ','+',ignoreCase = false)
            }

            // Every rtnParam value in the query is passed on, in order.
            uri.getQueryParameters("rtnParam").apply { MsgManager.instance.setReturnParam(this) }

            if(bundle != null && bundle.containsKey("com.android.browser.application_id")) {
                MsgManager.instance.mBrowserTab = bundle.getString("com.android.browser.application_id")
            }

            MsgManager.instance.mProxyURL = uri.getQueryParameter(IntentHelper.KEY.ProxyURL.toString())
            mUsingApp = true
        }

        // Only launches that carried caller parameters must pass the key and license checks.
        if (mUsingApp) {
            if (mAppKey.isNullOrEmpty()) {
                mErrorMsg = "라이선스 체크 실패(-1059)"
                val i = doIntent(1, mErrorMsg)

                // With no return URL, the error goes back as this activity's result; with one, the
                // error intent is started as a new activity.
                if (MsgManager.instance.mReturnURL.isNullOrEmpty()) {
                    setResult(RESULT_OK, i)
                    finishActivity(MsgManager.instance.mRequestCode)
                } else {
                    startActivity(i)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }

                // Finishing here does not stop the rest of initialize, which goes on to the
                // fragment check below.
                finish()
            } else {
                try {
                    // The caller's key is registered before the license check, which tests mAppId
                    // against mAppKey.
                    CertToolkitMgr.SetAppInfo(this, mAppKey)
                    mLicenseCheck = CertToolkitMgr.getInstance().checkMovementLicense(mAppId, mAppKey)

                    if (!mLicenseCheck) {
                        mErrorMsg = resources.getString(R.string.message_unisign_err10102)
                    }

                } catch (e: NullPointerException) {
                    // Any exception counts as a failed check, and its message, which may be null,
                    // is reported as the error.
                    mLicenseCheck = false
                    mErrorMsg = e.message
                } catch (e: Exception) {
                    mLicenseCheck = false
                    mErrorMsg = e.message
                }

                if (!mLicenseCheck) {
                    val i = doIntent(1, mErrorMsg)

                    if (MsgManager.instance.mReturnURL.isNullOrEmpty()) {
                        setResult(RESULT_OK, i)
                        finishActivity(MsgManager.instance.mRequestCode)
                    } else {
                        startActivity(i)
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }

                    finish()
                }
            }
        }

        // The fragment is added when a caller passed the license check, or when there is no caller
        // and mLicenseCheck is false. A caller that failed the check has mUsingApp true and
        // mLicenseCheck false, so no fragment is added.
        if ((mUsingApp && mLicenseCheck) || (!mUsingApp && !mLicenseCheck)) {
            val fragment = CertPhoneFromFragment()

            val fm = supportFragmentManager
            val fragmentTransaction = fm.beginTransaction()

            fragmentTransaction.replace(R.id.fragment_content, fragment)
            // Allowing state loss lets the commit go through even when initialize runs from the
            // permission callback after the state has been saved.
            fragmentTransaction.commitAllowingStateLoss()

        }
    }

    override fun onBackPressed() {
        // An open drawer is closed first, so only a second back press leaves the screen.
        if (mDrawerLayout?.isDrawerOpen(GravityCompat.END) == true) {
            mDrawerLayout?.closeDrawer(GravityCompat.END)
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View) {

        when(v.id) {
            R.id.home_img -> {
                // The drawer must exist here, which holds only after initialize has run.
                mDrawerLayout!!.closeDrawer(GravityCompat.END)

                val intent = Intent(this, MainActivity::class.java)
                // CLEAR_TOP together with REORDER_TO_FRONT brings an existing MainActivity forward
                // instead of stacking a new one; this activity then finishes.
                intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(intent)
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            // The cancel image only closes the drawer.
            R.id.cancel_Img -> mDrawerLayout?.closeDrawer(GravityCompat.END)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cert_phone_from)
        // initialize is not called from here directly; the permission check decides when it runs.
        checkAndRequestPermissions()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onDestroy() {

        if (mPopupDlg != null) {
            // Dismissing the popup before the activity goes away keeps the dialog from outliving
            // its window.
            mPopupDlg!!.dismiss()
        }
        super.onDestroy()
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // Every drawer item only closes the drawer and is reported as handled.
        mDrawerLayout?.closeDrawer(GravityCompat.END)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId
        if (id == R.id.action_menu) {
            if (mDrawerLayout?.isDrawerOpen(GravityCompat.END) == true) {
                mDrawerLayout?.closeDrawer(GravityCompat.END)
            } else {
                // Opening the drawer requires initialize to have set mDrawerLayout.
                mDrawerLayout!!.openDrawer(GravityCompat.END)
            }
            return true
        }

        if(id == android.R.id.home) {
            // Up behaves like back and closes an open drawer first; the call then still falls
            // through to super.
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == permissionRequestCode) {
            // An empty result, which comes from a cancelled request, leaves the screen
            // uninitialised with no dialog.
            if (grantResults.size  > 1) {
                var count : Int = 0;
                val total = grantResults.size

                grantResults.forEach {
                    if(it == PackageManager.PERMISSION_GRANTED)
                        count += 1
                }

                // Setup needs every permission: [GRANTED, DENIED] gives a count of 1 out of 2, so
                // the explanation dialog is shown instead.
                if(count == total) {
                    initialize()
                } else {
                    val message = resources.getString(R.string.message_unisign_agree_to_use_the_permission)
                    alertDialogShow(this, R.string.request_permission, message, View.OnClickListener {
                        // Confirming the dialog asks for both permissions again with the same
                        // code, so this callback runs again.
                        mPopupDlg?.dismiss()
                        //디바이스 정보 및 쓰기권한 요청
                        ActivityCompat.requestPermissions(
                            this,
                            arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            permissionRequestCode
                        )
                    }, null)
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()

        // Closing the drawer on stop means the screen comes back with the drawer shut.
        if (mDrawerLayout?.isDrawerOpen(GravityCompat.END) == true) {
            mDrawerLayout?.closeDrawer(GravityCompat.END)
        }
    }
}
