/*
 * Shows the certificate list screen, gated by runtime permissions and, when another app or a link
 * opens the screen, by a license check. onCreate sets the layout and asks for the phone-state and
 * storage permissions. initialize runs only once both are granted, either at once or from
 * onRequestPermissionsResult. It reads the caller's request code, app key, app id and return
 * parameters into MsgManager and the activity's fields; it then either returns an error and
 * finishes, or adds a CertListFragment. The other handlers open and close the end-side drawer or
 * go back to MainActivity.
 */
package com.fendetra.android.issue

import android.Manifest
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

import com.fendetra.android.R
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.util.MsgManager
import com.fendetra.android.util.Util
import com.fendetra.android.view.BasisActivity
import com.fendetra.android.view.MainActivity
import com.fendetra.android.view.fragment.CertListFragment
import com.fendetra.exception.InitializeException
import com.google.android.material.navigation.NavigationView

class CertRenewalActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    private var homeImage: ImageView? = null
    private var cancelImage: ImageView? = null

    /**
     * Tags the permission request so onRequestPermissionsResult can tell its own result from any
     * other request.
     */
    private val permissionRequestCode = 1

    /**
     * Calls initialize directly only when both permissions are already granted; otherwise it asks
     * for both, and initialize waits for the result callback.
     */
    private fun checkAndRequestPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // 이미 권한이 허용되었을 경우
            initialize()
        } else {
            // 권한이 허용되지 않은 경우, 설명이 필요한 경우에도 바로 권한을 요청
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE) &&
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionRequestCode)
            } else {
                // 권한을 요청
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionRequestCode)
            }
        }
    }


    /**
     * Runs only after both permissions are granted. It wires the toolbar, drawer and click
     * targets, and then decides between two modes: an external request, read from intent extras or
     * the URI query, or plain in-app use. The external mode must pass key checks before the
     * certificate list is shown.
     */
    override fun initialize() {

        try {
            // A failed setup is only printed and the screen still builds; the licensed path calls
            // SetAppInfo again before its check.
            CertToolkitMgr.SetAppInfo(this, FendetraSign.uniSignKey)
        } catch (e: InitializeException) {
            e.printStackTrace()
        }

        // Set a Toolbar to replace the ActionBar.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        /**
         * findViewById
         */
        mDrawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val navigationView = findViewById<NavigationView>(R.id.nav_view)!!
        navigationView.setNavigationItemSelectedListener(this)
        homeImage = findViewById<ImageView>(R.id.home_img)
        homeImage!!.setOnClickListener(this)
        cancelImage = findViewById<ImageView>(R.id.cancel_Img)
        cancelImage!!.setOnClickListener(this)

        mAdView = findViewById<ImageView>(R.id.ad_view)
        mAdView!!.setOnClickListener(mAdViewClickLister)
        // Clears MsgManager before this launch's request code, return URL and return parameters
        // are stored in it.
        MsgManager.getInstance().initValue()

        val intent = intent
        val bundle = intent.extras
        val intentIndent = intent
        val parsedUri = intentIndent.data

        // Extras that carry the browser application id are skipped here, so a browser launch is
        // handled by the URI branch below, which also keeps the browser tab id.
        if (bundle != null && bundle.size() > 0 && !bundle.containsKey("com.android.browser.application_id")) {
            mUsingApp = true
            mRequestCode = bundle.getInt("requestCode")
            MsgManager.getInstance().mRequestCode = mRequestCode
            mAppKey = bundle.getString("appkey")
            // In this branch the app id is the calling package, which is null unless the activity
            // was started for a result.
            mAppId = callingPackage
            mAppKey?.let {
                if ( it.isNotEmpty() ) {
                    // Turns spaces in the key back into '+' characters.
                    mAppKey = mAppKey!!.replace(" ", "+")
                }
            }
            val strArrRtnParm = bundle.getStringArray("rtnParam")
            MsgManager.getInstance().setReturnParam(strArrRtnParm)
        } else if (parsedUri != null && parsedUri.encodedQuery != null) {
            if (parsedUri.encodedQuery!!.isNotEmpty()) {
                val strReqNum = parsedUri.getQueryParameter("requestCode")
                if (!strReqNum.isNullOrEmpty()) {
                    // A request code that does not parse, such as "abc", leaves mRequestCode at
                    // its current value instead of throwing.
                    mRequestCode = strReqNum.toIntOrNull() ?: mRequestCode
                    MsgManager.getInstance().mRequestCode = mRequestCode
                }
                val returnUri = parsedUri.getQueryParameter("retURL")
                MsgManager.getInstance().mReturnURL = returnUri
                // With no retURL the app id stays null, and the check below then rejects the
                // request.
                mAppId = returnUri?.let { Util.getAppID(it) }
                mAppKey = parsedUri.getQueryParameter("appkey")
                // getQueryParameter decodes '+' as a space, so an unencoded '+' in the key arrives
                // as a space and is restored here.
                if (!mAppKey.isNullOrEmpty()) {
                    mAppKey = mAppKey!!.replace(" ", "+")
                }
                val strArrRtnParm = parsedUri.getQueryParameters("rtnParam")
                MsgManager.getInstance().setReturnParam(strArrRtnParm)
                if (bundle != null && bundle.containsKey("com.android.browser.application_id")) {
                    MsgManager.getInstance().mBrowserTab = bundle.getString("com.android.browser.application_id")
                }
                // External mode starts only when the query is non-empty; a URI with an empty query
                // leaves the screen in in-app mode.
                mUsingApp = true
            }
        }

        if (mUsingApp) {
            // Both a key and an app id are required. With either missing, the license-failure
            // message goes back to the caller without any toolkit call.
            if (mAppKey.isNullOrEmpty() || mAppId.isNullOrEmpty()) {
                mErrorMsg = "라이선스 체크 실패(-1059)"
                val retUni = doIntent(1, mErrorMsg)
                // Picks how the error is returned: if a return URL was given, the result intent is
                // started; otherwise it becomes this activity's result for the caller.
                if( MsgManager.getInstance().mReturnURL != null ) {
                    startActivity(retUni)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                } else {
                    setResult(RESULT_OK, retUni)
                    finishActivity(MsgManager.getInstance().mRequestCode)
                }

                finish()
            } else if ( mAppKey?.length == 8 ) {
                mErrorMsg = getString(R.string.message_unisign_err10103)
                val retUni = doIntent(1, MsgManager.getInstance().messageCheck(mErrorMsg))
                if( MsgManager.getInstance().mReturnURL != null ) {
                    startActivity(retUni)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                } else {
                    setResult(RESULT_OK, retUni)
                    finishActivity(MsgManager.getInstance().mRequestCode)
                }

                finish()
            } else {

                try {
                    CertToolkitMgr.SetAppInfo(this, FendetraSign.uniSignKey)
                    // If SetAppInfo or checkLicense throws, mLicenseCheck keeps its earlier value,
                    // and the failure branch below depends on that value.
                    mLicenseCheck = CertToolkitMgr.getInstance().checkLicense(mAppId, mAppKey)
                } catch (e: InitializeException) {
                    e.printStackTrace()
                }

                if (!mLicenseCheck) {
                    mErrorMsg = getString(R.string.message_unisign_err10102)
                    val retUni = doIntent(1, MsgManager.getInstance().messageCheck(mErrorMsg))
                    if( MsgManager.getInstance().mReturnURL != null ) {
                        startActivity(retUni)
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    } else {
                        setResult(RESULT_OK, retUni)
                        finishActivity(MsgManager.getInstance().mRequestCode)
                    }
                    // Resets MsgManager after a license failure, so no request data is left in it
                    // once this screen finishes.
                    MsgManager.getInstance().initValue()
                    finish()
                }
            }


        } else {
            // In in-app mode a non-null key held in mAppKey replaces the shared
            // FendetraSign.uniSignKey.
            mAppKey?.let { FendetraSign.uniSignKey = it }
        }

        // The list is shown for a licensed external request, or for in-app use while mLicenseCheck
        // is false.
        if ((mUsingApp && mLicenseCheck) || (!mUsingApp && !mLicenseCheck)) {
            val args = Bundle()
            args.putBoolean("show_fendetra", true)
            val mFragment = CertListFragment()
            mFragment.setArguments(args)
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.add(R.id.fragment_content, mFragment)
            // Allows the commit even if the activity state has already been saved, for example
            // when initialize runs from the permission callback.
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * Back first closes an open end-side drawer; only a second press leaves the screen.
     */
    override fun onBackPressed() {
        val drawer = mDrawerLayout
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END)
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.cancel_Img) {
            mDrawerLayout!!.closeDrawer(GravityCompat.END)
        } else if (id == R.id.home_img) {
            // Closes the drawer before going to MainActivity and finishing this screen.
            mDrawerLayout!!.closeDrawer(GravityCompat.END)
            val intent = Intent(this@CertRenewalActivity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intent)
            finish()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cert_renewal)
        checkAndRequestPermissions()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        // Returning true makes the inflated menu visible.
        return true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Any drawer item only closes the drawer; selection is not kept.
        mDrawerLayout!!.closeDrawer(GravityCompat.END)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_menu) {
            // The menu action toggles the end-side drawer open or closed.
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            } else {
                mDrawerLayout!!.openDrawer(GravityCompat.END)
            }
            return true
        } else if( id == android.R.id.home ) {
            // The Up arrow goes through onBackPressed, so an open drawer is closed first; the code
            // then falls through to super.
            onBackPressed()
        }


        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            // At least two results are needed, so an empty array, such as from a cancelled
            // request, does nothing.
            if (grantResults.size>1) {
                val length = grantResults.size
                var granted = 0
                // 권한 요청 결과 처리
                for (grantResult in grantResults) {
                    if(grantResult == PackageManager.PERMISSION_GRANTED) {
                        granted++
                    }
                }

                // For example, [GRANTED, DENIED] gives granted 1 and length 2, so the dialog is
                // shown instead of initialize.
                if(granted == length) {
                    initialize()
                } else {
                    val message = getString(R.string.message_unisign_agree_to_use_the_permission)
                    alertDialogShow(this@CertRenewalActivity, R.string.request_permission, message, { view ->
                        mPopupDlg?.dismiss()

                        // Confirming the dialog asks for both permissions again and re-enters this
                        // callback with the same request code.
                        ActivityCompat.requestPermissions(this@CertRenewalActivity,
                            arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionRequestCode)
                    }, null)
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()

        // 화면이 멈출 때 Drawer가 열려있다면 닫음.
        val drawer = mDrawerLayout
        // Closes an open drawer when the screen stops, so it is shut when the user comes back.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END)
        }
    }
}
