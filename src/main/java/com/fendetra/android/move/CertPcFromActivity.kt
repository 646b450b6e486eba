/*
 * Hosts CertPcFromFragment in a toolbar-and-drawer screen, but only after the phone-state and
 * external-storage permissions are granted and, when another app started it, after that caller's
 * license passes. onCreate calls checkPermissions, which either runs initialize directly or
 * requests both permissions; onRequestPermissionsResult runs initialize once every result is
 * granted. initialize reads the caller's request code, app key, return URL and return parameters
 * from intent extras or a URI query into the shared MsgManager. It then either returns an error to
 * the caller and finishes, or shows the fragment.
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

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.fendetra.android.R
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.core.CertTransferMgr
import com.fendetra.android.move.fragment.CertPcFromFragment
import com.fendetra.android.util.IntentHelper
import com.fendetra.android.util.MsgManager
import com.fendetra.android.util.Util
import com.fendetra.android.view.BasisActivity
import com.fendetra.android.view.MainActivity
import com.fendetra.exception.InitializeException
import com.google.android.material.navigation.NavigationView

class CertPcFromActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * The same request code is used for every permission request here, and
     * onRequestPermissionsResult ignores results that carry any other code.
     */
    private val permissionRequestCode = 1

    private var homeImg: ImageView? = null
    private var cancelImg: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cert_pc_from)
        checkPermissions()
    }

    /**
     * Sets up the managers, toolbar, drawer and ad view, captures how the screen was launched, and
     * validates a calling app's key. It attaches the fragment only when that validation allows it.
     */
    override fun initialize() {
        try {
            // Registers the built-in sign key with both managers first. An InitializeException is
            // only printed, so view setup continues even if registration fails.
            CertToolkitMgr.SetAppInfo(this, FendetraSign.getUniSignKey())
            CertTransferMgr.SetAppInfo(this, FendetraSign.getUniSignKey())
        } catch (e: InitializeException) {
            e.printStackTrace()
        }

        val toolbar: Toolbar = findViewById(R.id.toolbar)!!
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        mDrawerLayout = findViewById(R.id.drawer_layout)
        val navigationView: NavigationView = findViewById(R.id.nav_view)!!
        navigationView.setNavigationItemSelectedListener(this)

        homeImg = findViewById(R.id.home_img)
        homeImg?.setOnClickListener(this)

        cancelImg = findViewById(R.id.cancel_Img)
        cancelImg?.setOnClickListener(this)

        mAdView = findViewById(R.id.ad_view)
        mAdView?.setOnClickListener(mAdViewClickLister)

        // This runs before any launch data is written into the MsgManager singleton, so initValue
        // cannot overwrite this launch's values.
        MsgManager.getInstance().initValue()

        val saveIntent = intent
        val extras = saveIntent.extras

        val intent = intent
        val uri = intent.data

        // Extras take priority whenever any are present, unless they hold
        // com.android.browser.application_id. In that case the URI branch reads the query instead
        // and keeps that id as mBrowserTab.
        if (extras != null && extras.size() > 0 && !extras.containsKey("com.android.browser.application_id")) {
            mRequestCode = extras.getInt("requestCode")
            MsgManager.getInstance().mRequestCode = mRequestCode
            mAppKey = extras.getString("appkey")
            // callingPackage is set only when this activity was started for a result, so mAppId
            // can be null after a plain startActivity.
            mAppId = callingPackage
            if (mAppKey != null && !mAppKey!!.isEmpty()) {
                // Puts back plus signs that arrived as spaces; for example, a key "ab c=" becomes
                // "ab+c=".
                mAppKey = mAppKey!!.replace(' ', '+')
            }
            val extrasStringArray = extras.getStringArray("rtnParam")
            MsgManager.getInstance().setReturnParam(extrasStringArray)
            mUsingApp = true
            //scheme로 호출
        } else if (uri != null && uri.encodedQuery != null && uri.encodedQuery!!.length > 0) {
            // In a scheme launch, requestCode, retURL, appkey, rtnParam and the proxy URL all come
            // from query parameters.
            var strRespRequestCode: String? = uri.getQueryParameter("requestCode")
            if (strRespRequestCode != null && !strRespRequestCode.isEmpty()) {
                // A non-numeric value such as "abc" leaves mRequestCode unchanged instead of
                // throwing.
                mRequestCode = strRespRequestCode.toIntOrNull() ?: mRequestCode
                MsgManager.getInstance().mRequestCode = mRequestCode
            }
            strRespRequestCode = uri.getQueryParameter("retURL")
            MsgManager.getInstance().mReturnURL = strRespRequestCode
            // retURL is kept as the return URL, and Util.getAppID's result from it becomes mAppId
            // for the license check. If retURL is absent, both are null.
            strRespRequestCode = strRespRequestCode?.let { Util.getAppID(it) }
            mAppId = strRespRequestCode
            mAppKey = uri.getQueryParameter("appkey")
            if (mAppKey != null && !mAppKey!!.isEmpty()) {
                mAppKey = mAppKey!!.replace(' ', '+')
            }
            // getQueryParameters returns every rtnParam value in order, so repeated parameters all
            // reach MsgManager.
            val arrayListExtra: List<String> = uri.getQueryParameters("rtnParam")
            MsgManager.getInstance().setReturnParam(arrayListExtra)
            if (extras != null && extras.containsKey("com.android.browser.application_id")) {
                MsgManager.getInstance().mBrowserTab = extras.getString("com.android.browser.application_id")
            }
            MsgManager.getInstance().mProxyURL = uri.getQueryParameter(IntentHelper.KEY.ProxyURL.toString())
            mUsingApp = true
        }
        if (mUsingApp) {
            // A missing or empty key fails immediately with the -1059 message, without calling the
            // license check.
            if (mAppKey.isNullOrEmpty()) {
                mErrorMsg = "라이선스 체크 실패(-1059)"
                val intent: Intent = doIntent(1, mErrorMsg)
                val url: String? = MsgManager.getInstance().mReturnURL
                // If the caller gave a return URL, the result is delivered by starting the intent
                // from doIntent. Otherwise that intent becomes this activity's result for
                // startActivityForResult.
                if (!url.isNullOrEmpty()) {
                    startActivity(intent)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                } else {
                    setResult(Activity.RESULT_OK, intent)
                    finishActivity(MsgManager.getInstance().mRequestCode)
                }
                finish()
            } else {
                try {
                    // Re-registers CertToolkitMgr with the caller's key, replacing the built-in
                    // sign key, before checking the license for mAppId.
                    CertToolkitMgr.SetAppInfo(this, mAppKey)
                    mLicenseCheck = CertToolkitMgr.getInstance().checkMovementLicense(mAppId, mAppKey)
                    if (!mLicenseCheck) {
                        mErrorMsg = resources.getString(R.string.message_unisign_err10102)
                    }
                } catch (e: NullPointerException) {
                    mLicenseCheck = false
                    mErrorMsg = e.message
                } catch (e: Exception) {
                    mLicenseCheck = false
                    mErrorMsg = e.message
                }
                // Uses the same return path as the missing-key case, now carrying either the
                // license error string or the exception message.
                if (!mLicenseCheck) {
                    val intent: Intent = doIntent(1, mErrorMsg)
                    val url: String? = MsgManager.getInstance().mReturnURL
                    if (!url.isNullOrEmpty()) {
                        startActivity(intent)
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    } else {
                        setResult(Activity.RESULT_OK, intent)
                        finishActivity(MsgManager.getInstance().mRequestCode)
                    }
                    finish()
                }
            }
        }

        // Shows the fragment for a caller whose license passed, or for a launch not made by a
        // caller while mLicenseCheck is false. A caller that failed was already finished above and
        // gets no fragment.
        if ((mUsingApp && mLicenseCheck) || (!mUsingApp && !mLicenseCheck)) {
            val certPcFromFragment = CertPcFromFragment()
            val fm: FragmentManager = supportFragmentManager
            val transaction: FragmentTransaction = fm.beginTransaction()
            transaction.replace(R.id.fragment_content, certPcFromFragment)
            // Does not throw if the activity's state was already saved; the transaction may then
            // be lost on restore.
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * Back first closes the end-side drawer if it is open, and leaves the screen only otherwise.
     */
    override fun onBackPressed() {
        val drawer: DrawerLayout? = mDrawerLayout
        if (drawer != null) {
            if (drawer.isDrawerOpen(GravityCompat.END)) {
                drawer.closeDrawer(GravityCompat.END)
                return
            }
        }
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The menu item toggles the end-side drawer. Opening uses !!, so initialize must already
        // have set mDrawerLayout.
        if (id == R.id.action_menu) {
            val drawer: DrawerLayout? = mDrawerLayout
            if (drawer != null) {
                if (drawer.isDrawerOpen(GravityCompat.END)) {
                    drawer.closeDrawer(GravityCompat.END)
                    return true
                }
            }
            mDrawerLayout!!.openDrawer(GravityCompat.END)
            return true
        }
        else if (id == android.R.id.home) {
            // Up runs the same back handling, then still falls through to the superclass's return
            // value.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        mDrawerLayout?.closeDrawer(GravityCompat.END)
        return true
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.cancel_Img -> {
                mDrawerLayout?.closeDrawer(GravityCompat.END)
            }
            // Closes the drawer, brings MainActivity forward with the clear-top and reorder flags,
            // and finishes this screen with a fade.
            R.id.home_img -> {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    /**
     * Dismisses any open popup before destruction so its window is not left attached to a finished
     * activity.
     */
    override fun onDestroy() {
        if (mPopupDlg != null) {
            mPopupDlg!!.dismiss()
        }
        super.onDestroy()
    }

    /**
     * Closes an open drawer when the screen stops, so the drawer is closed when the user comes
     * back.
     */
    override fun onStop() {
        super.onStop()
        val drawer: DrawerLayout? = mDrawerLayout
        if (drawer != null) {
            if (drawer.isDrawerOpen(GravityCompat.END)) {
                drawer.closeDrawer(GravityCompat.END)
            }
        }
    }

    /**
     * Both permissions are checked and requested together, and initialize runs here only when both
     * are already granted.
     */
    private fun checkPermissions() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED)) {
            initialize()
        }
        else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
            && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Whether or not a rationale should be shown, both permissions are requested with the
            // same code, and no rationale UI appears first.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                permissionRequestCode
            )
        }
        else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                permissionRequestCode
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // At least two results are needed, so an empty array from an interrupted request does
        // nothing and the screen stays uninitialized.
        if (requestCode == permissionRequestCode && grantResults.size > 1) {
            val grantPermits = grantResults.size

            var grantCount = 0

            for (permitResult in grantResults) {
                if (permitResult == PackageManager.PERMISSION_GRANTED) {
                    grantCount++
                }
            }

            // For example, [GRANTED, GRANTED] gives 2 of 2 and initializes, while [GRANTED,
            // DENIED] gives 1 of 2 and shows the dialog.
            if (grantCount == grantPermits) {
                initialize()
            }
            else {
                val textMsg = resources.getString(R.string.message_unisign_agree_to_use_the_permission)
                alertDialogShow(this, R.string.request_permission, textMsg, View.OnClickListener {
                    if (mPopupDlg != null) {
                        mPopupDlg!!.dismiss()
                    }
                    // The dialog's button dismisses it and asks for both permissions again, which
                    // delivers a new result to this callback.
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
