/*
 * Hosts a certificate list screen that can be opened directly or by another app, through either an
 * explicit intent with extras or a URI with query parameters. onCreate sets the layout and checks
 * the phone-state and storage permissions. initialize runs only once both permissions are held,
 * either right away or from onRequestPermissionsResult. It wires up the toolbar, drawer and click
 * targets, copies the caller's parameters into the MsgManager singleton and checks the caller's
 * license; on failure it sends an error back and finishes, otherwise it adds CertListFragment. The
 * back, menu, navigation, click and stop callbacks all close the drawer anchored at the end edge.
 */
package com.fendetra.android.move

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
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

class CertPhoneToActivity:
        BasisActivity(),
        NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener {

    /**
     * Both image views are set only in initialize, so they stay null until permissions are
     * granted.
     */
    private var homeImageView: ImageView? = null
    private var cancelImageView: ImageView? = null
    /**
     * Sent with every permission request here; onRequestPermissionsResult ignores results carrying
     * any other code.
     */
    private val permissionRequestCode = 1

    /**
     * Calls initialize directly when both permissions are already held; otherwise it requests both
     * together, and the answer arrives in onRequestPermissionsResult.
     */
    private fun checkPermissions() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            initialize()
        }else if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE) &&
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionRequestCode)
        }else{
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionRequestCode)
        }
    }

    override fun initialize() {
        try {
            // Both managers get app info with the shared sign key first; an InitializeException is
            // only printed, so setup carries on.
            CertToolkitMgr.SetAppInfo(this, FendetraSign.getUniSignKey())
            CertTransferMgr.SetAppInfo(this, FendetraSign.getUniSignKey())
        } catch (e: InitializeException) {
            e.printStackTrace()
        }
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // supportActionBar is set by the line above, which the !! relies on.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // onBackPressed and onStop check this for null, while the other drawer callbacks assume it
        // is already set.
        mDrawerLayout = findViewById(R.id.drawer_layout)
        val navigationView = findViewById<NavigationView>(R.id.nav_view)!!
        navigationView.setNavigationItemSelectedListener(this)
        homeImageView = findViewById(R.id.home_img)
        homeImageView!!.setOnClickListener(this)
        cancelImageView = findViewById(R.id.cancel_Img)
        cancelImageView!!.setOnClickListener(this)
        mAdView = findViewById(R.id.ad_view)
        mAdView!!.setOnClickListener(mAdViewClickLister)
        // Resets MsgManager before this launch's parameters are stored into it.
        MsgManager.getInstance().initValue()
        val intent = intent
        val bundle = intent.extras
        val uri = intent.data
        // Any non-empty extras without the browser application id key count as caller parameters;
        // a browser launch carries that key and so falls through to the URI branch.
        if (bundle != null && bundle.size() > 0 && !bundle.containsKey("com.android.browser.application_id")) {
            mRequestCode = bundle.getInt("requestCode")
            MsgManager.getInstance().mRequestCode = mRequestCode
            mAppKey = bundle.getString("appkey")
            // The caller's identity is taken from callingPackage here, unlike the URI branch.
            mAppId = callingPackage
            if (!mAppKey.isNullOrEmpty()) {
                // Spaces become '+', e.g. "ab cd" becomes "ab+cd".
                mAppKey = mAppKey!!.replace(' ', '+')
            }
            MsgManager.getInstance().setReturnParam(bundle.getStringArray("rtnParam"))
            mUsingApp = true
        } else if (uri != null && uri.encodedQuery != null && uri.encodedQuery!!.length > 0) {
            var intentString: String? = uri.getQueryParameter("requestCode")
            if (!intentString.isNullOrEmpty()) {
                // A non-numeric value keeps the previous mRequestCode, e.g. "12" sets 12 but "x"
                // changes nothing.
                mRequestCode = intentString.toIntOrNull() ?: mRequestCode
                MsgManager.getInstance().mRequestCode = mRequestCode
            }
            intentString = uri.getQueryParameter("retURL")
            // A non-null return URL later decides that errors are delivered by starting an
            // activity rather than through setResult.
            MsgManager.getInstance().mReturnURL = intentString
            // The app id is derived from the return URL and stays null when retURL is absent.
            mAppId = intentString?.let { Util.getAppID(it) }
            mAppKey = uri.getQueryParameter("appkey")
            if (!mAppKey.isNullOrEmpty()) {
                mAppKey = mAppKey!!.replace(' ', '+')
            }
            if (bundle != null && bundle.containsKey("com.android.browser.application_id")) {
                MsgManager.getInstance().mBrowserTab = bundle.getString("com.android.browser.application_id")
            }
            MsgManager.getInstance().mProxyURL = uri.getQueryParameter(IntentHelper.KEY.ProxyURL.toString())
            val returnParams = uri.getQueryParameters("rtnParam")
            MsgManager.getInstance().setReturnParam(returnParams)
            MsgManager.getInstance().mIsNextCallingActivity = true
            mUsingApp = true
        }
        if (mUsingApp) {
            // A launch by another app without a key fails at once, before any license check.
            if (mAppKey.isNullOrEmpty()) {
                // The error intent is started as a new activity when a return URL exists,
                // otherwise it becomes this activity's RESULT_OK result; finish follows on both
                // paths.
                val intent2 = doIntent(1, "라이선스 체크 실패(-1059)")
                if (MsgManager.getInstance().mReturnURL != null) {
                    startActivity(intent2)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                } else {
                    setResult(Activity.RESULT_OK, intent2)
                    finishActivity(MsgManager.getInstance().mRequestCode)
                }
                finish()
            } else {
                var licenseMsg: String
                try {
                    // The caller's key replaces the shared sign key in CertToolkitMgr before
                    // checkMovementLicense is asked about the app id and key.
                    CertToolkitMgr.SetAppInfo(this, mAppKey)
                    mLicenseCheck = CertToolkitMgr.getInstance().checkMovementLicense(mAppId, mAppKey)
                    licenseMsg = if (!mLicenseCheck) {
                        resources.getString(R.string.message_unisign_err10102)
                    } else {
                        ""
                    }
                } catch (e: NullPointerException) {
                    mLicenseCheck = false
                    licenseMsg = e.message.toString()
                }catch (e: Exception){
                    mLicenseCheck = false
                    licenseMsg = e.message.toString()
                }
                if (!mLicenseCheck) {
                    val intent2 = doIntent(1, licenseMsg)
                    if (MsgManager.getInstance().mReturnURL != null) {
                        startActivity(intent2)
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    } else {
                        setResult(Activity.RESULT_OK, intent2)
                        finishActivity(MsgManager.getInstance().mRequestCode)
                    }
                    finish()
                }
            }
        }
        // The fragment is added for an app launch that passed the check or for a direct launch
        // while mLicenseCheck is false. commitAllowingStateLoss lets the commit go through even
        // when initialize runs from the permission callback.
        if (mUsingApp && mLicenseCheck || !mUsingApp && !mLicenseCheck) {
            val fragment: Fragment = CertListFragment()
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.fragment_content, fragment)
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

    /**
     * Back closes an open drawer first and leaves the screen only when the drawer is already
     * closed.
     */
    override fun onBackPressed() {
        if (mDrawerLayout != null && (mDrawerLayout as DrawerLayout).isDrawerOpen(Gravity.END)) {
            mDrawerLayout!!.closeDrawer(Gravity.END)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Home closes the drawer, opens MainActivity and finishes this screen; the cancel image only
     * closes the drawer.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.home_img -> {
                mDrawerLayout!!.closeDrawer(Gravity.END)
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            R.id.cancel_Img -> mDrawerLayout!!.closeDrawer(Gravity.END)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cert_phone_to)
        // All view setup waits for checkPermissions, so only the layout exists until the
        // permissions are granted.
        checkPermissions()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onDestroy() {
        // Dismissing here keeps a dialog shown by alertDialogShow from outliving the activity.
        mPopupDlg?.dismiss()
        super.onDestroy()
    }

    /**
     * Every navigation item just closes the drawer and is reported as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        mDrawerLayout!!.closeDrawer(Gravity.END)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The menu action toggles the drawer and consumes the event.
        if (id == R.id.action_menu) {
            if ((mDrawerLayout as DrawerLayout).isDrawerOpen(Gravity.END)) {
                mDrawerLayout!!.closeDrawer(Gravity.END)
            } else {
                mDrawerLayout!!.openDrawer(Gravity.END)
            }
            return true
        } else if (id == android.R.id.home) {
            // The up arrow goes through onBackPressed, so an open drawer closes first; the item
            // then still reaches the superclass.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if(requestCode == permissionRequestCode){
            // Each entry must be granted for initialize to run, e.g. two granted out of two calls
            // it, while one out of two shows the explanation dialog.
            if(grantResults.size > 1){
                var allPermissionCount = 0
                val allPermission = grantResults.size
                for(result in grantResults){
                    if(result == PackageManager.PERMISSION_GRANTED){
                        allPermissionCount++
                    }
                }
                if(allPermissionCount == allPermission){
                    initialize()
                }else{
                    val message = resources.getString(R.string.message_unisign_agree_to_use_the_permission)
                    // The dialog's button dismisses it and asks for both permissions again, so a
                    // further denial comes back to this method.
                    alertDialogShow(this, R.string.request_permission, message, View.OnClickListener {
                        mPopupDlg?.dismiss()
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionRequestCode)
                    }, null)
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // An open drawer is closed when the screen stops, so it shows closed when the user comes
        // back.
        if (mDrawerLayout != null && (mDrawerLayout as DrawerLayout).isDrawerOpen(Gravity.END)) {
            mDrawerLayout!!.closeDrawer(Gravity.END)
        }
    }
}
