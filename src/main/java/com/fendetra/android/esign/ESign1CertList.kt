/*
 * Shows the list of certificates a caller may sign with, after reading the request from either
 * Intent extras (an app caller) or the launch URI's query (a browser caller). onCreate sets the
 * layout and asks for phone-state and storage permissions; initialize runs once both are granted.
 * It loads request values into the shared MsgManager singleton, then checks the app key and app id
 * against CertToolkitMgr. On any error it sends a reply built by doIntent, either as a new
 * activity when a return URL is set or as the activity result. Otherwise it adds a
 * CertListFragment, passing any requested certificate OIDs as arguments.
 */
package com.fendetra.android.esign

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.util.Base64
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.fendetra.android.R
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.util.IntentHelper
import com.fendetra.android.util.MsgManager
import com.fendetra.android.util.Util
import com.fendetra.android.view.BasisActivity
import com.fendetra.android.view.MainActivity
import com.fendetra.android.view.fragment.CertListFragment
import com.fendetra.exception.USToolkitException
import com.fendetra.fidota.util.LogUtil
import com.google.android.material.navigation.NavigationView

/**
 * Also acts as the click listener for the drawer's home and cancel images and as the navigation
 * drawer's item listener.
 */
class ESign1CertList : BasisActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private var titleView: TextView? = null
    private var homeImage: ImageView? = null
    private var cancelImage: ImageView? = null
    /**
     * Null until the request names certificate OIDs; when non-empty, it is handed to the fragment
     * as its "certOIDs" argument.
     */
    private var certOids: ArrayList<String>? = null

    /**
     * Tags the permission request so onRequestPermissionsResult can match its answer.
     */
    private val permissionRequestCode = 1

    /**
     * Calls initialize at once when both permissions are already granted. Otherwise it requests
     * both, and initialize runs later from onRequestPermissionsResult.
     */
    private fun checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            initialize()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionRequestCode)
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionRequestCode)
        }
    }

    /**
     * Reads the request, runs the license checks, then adds the certificate list fragment. The
     * views it looks up come from the layout set in onCreate.
     */
    override fun initialize() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        titleView = findViewById(R.id.menu_title)
        titleView!!.setText(R.string.request_esign_cert)
        mDrawerLayout = findViewById<View>(R.id.drawer_layout) as DrawerLayout

        val navigationView = findViewById<View>(R.id.nav_view) as NavigationView
        navigationView.setNavigationItemSelectedListener(this)

        homeImage = findViewById(R.id.home_img)
        homeImage!!.setOnClickListener(this)
        cancelImage = findViewById(R.id.cancel_Img)
        cancelImage!!.setOnClickListener(this)

        // Clears the singleton's request state first, so values from an earlier request do not
        // leak into this one.
        MsgManager.instance.initValue()
        try {
            CertToolkitMgr.SetAppInfo(this, FendetraSign.uniSignKey)

            val i = intent
            val extras = i.extras
            val intent1 = intent
            val uri = intent1.data
            // Extras carrying the browser application id count as a browser launch and fall
            // through to the URI branch below.
            if (extras != null && !extras.isEmpty && !extras.containsKey("com.android.browser.application_id")) {
                mRequestCode = extras.getInt("requestCode")
                MsgManager.instance.mRequestCode = mRequestCode
                mAppId = callingPackage
                mAppKey = extras.getString("appkey")
                if (!mAppKey.isNullOrEmpty()){
                    // Restores '+' from spaces, so a key such as "a b=" becomes "a+b=".
                    mAppKey = mAppKey!!.replace(' ', '+')
                }

                val rtnParam = extras.getStringArray("rtnParam")
                if (rtnParam != null) {
                    MsgManager.instance.setReturnParam(rtnParam)
                }

                var InputData: String?
                try {
                    InputData = extras.getString("data")
                    // An empty or absent "data" extra leaves the input data unset.
                    if (!InputData.isNullOrEmpty()){
                        InputData = InputData.replace(" ","+")
                        // Decodes as URL-safe Base64 and re-encodes with the toolkit's encoder.
                        // Text that is not valid Base64 throws IllegalArgumentException, which
                        // neither catch below handles. It reaches the outer catch, so the
                        // remaining extras are not read.
                        InputData = CertToolkitMgr.getInstance().utilBase64Encode(Base64.decode(InputData, Base64.URL_SAFE))
                        MsgManager.instance.setInputDataBase64(InputData)
                    }
                } catch (e1: USToolkitException) {
                    LogUtil.error(this.javaClass.toString(), "USToolkitException occurred (" + e1.message + ")")
                    mErrorMsg = e1.message
                    val result = MsgManager.instance.messageCheck(mErrorMsg)
                    val intent = doIntent(1, result)
                    // With a return URL, the error reply is started as an activity. Without one,
                    // it becomes this activity's result and the activity finishes and returns.
                    if (MsgManager.instance.mReturnURL != null) {
                        startActivity(intent)
                    } else {
                        setResult(Activity.RESULT_OK, intent)
                        finishActivity(MsgManager.instance.mRequestCode)
                        finish()
                        return
                    }
                } catch (e1: NullPointerException) {
                    LogUtil.error(this.javaClass.toString(), "NullPointerException occurred (" + e1.message + ")")
                    mErrorMsg = resources.getString(R.string.message_unisign_err12001)
                    val result = MsgManager.instance.messageCheck(mErrorMsg)
                    val intent = doIntent(1, result)
                    if (MsgManager.instance.mReturnURL != null) {
                        startActivity(intent)
                    } else {
                        setResult(Activity.RESULT_OK, intent)
                        finishActivity(MsgManager.instance.mRequestCode)
                    }
                }

                // Bundle.getInt gives 0 for a missing key, so a sid option is recorded only when
                // it is 1 or more.
                val sidOption = extras.getInt("sidOption")
                if (sidOption >= 1) {
                    MsgManager.instance.mRequestSidOption = sidOption
                    var sidValue = extras.getString("sidValue")
                    MsgManager.instance.mRequestSidValue = sidValue
                }

                var st = extras.getString("certOIDs")
                // Accepts the OIDs either as one comma-separated string or as a string list. The
                // string form wins when it is non-empty.
                if (st == null || st.isEmpty()){
                    certOids = extras.getStringArrayList("certOIDs")
                } else {
                    // Splitting does not trim or drop blanks: "a, b," gives "a", " b" and "".
                    var stringSplit : List<String> = st.split(",")
                    certOids = ArrayList<String>()
                    for (s in stringSplit){
                        certOids!!.add(s)
                    }
                }

                // Marks the request as coming from a caller app, which makes the license checks
                // below mandatory.
                mUsingApp = true
            } else if (uri != null && uri.encodedQuery != null) {
                val query = uri.encodedQuery
                if (query!!.isNotEmpty()) {
                    //request code
                    val rc = uri.getQueryParameter("requestCode")
                    if (!rc.isNullOrEmpty()){
                        // A non-numeric value such as "abc" keeps the previous request code.
                        mRequestCode = rc.toIntOrNull() ?: mRequestCode
                        MsgManager.instance.mRequestCode = mRequestCode
                    }
                    //cert types
                    val ct = uri.getQueryParameter("certOIDs")
                    if (!ct.isNullOrEmpty()){
                        var stringSplit : List<String> = ct.split(",")
                        certOids = ArrayList<String>()
                        for (s in stringSplit){
                            certOids!!.add(s)
                        }
                    }
                    //user agent
                    val userAgentData = uri.getQueryParameter("userAgent")
                    if (!userAgentData.isNullOrEmpty()){
                        // Decodes URL-safe Base64 without padding and tests the text against fixed
                        // tokens in order; the first match wins. The test is case-sensitive, and
                        // no match leaves mUserAgent unchanged.
                        val userAgent = String(Base64.decode(userAgentData, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE))
                        if (userAgent.contains("naver")) {
                            MsgManager.instance.mUserAgent = "naver"
                        } else if (userAgent.contains("daum")) {
                            MsgManager.instance.mUserAgent = "daum"
                        } else if (userAgent.contains("nate")) {
                            MsgManager.instance.mUserAgent = "nate"
                        } else if (userAgent.contains("samsung")) {
                            MsgManager.instance.mUserAgent = "samsung"
                        } else if (userAgent.contains("firefox")) {
                            MsgManager.instance.mUserAgent = "firefox"
                        } else if (userAgent.contains("chrome")) {
                            MsgManager.instance.mUserAgent = "chrome"
                        }
                    }

                    //return URL
                    val returnValue = uri.getQueryParameter("retURL")
                    // Stored even when null, because a null return URL later routes error replies
                    // through setResult instead of startActivity.
                    MsgManager.instance.mReturnURL = returnValue
                    mAppId = returnValue?.let { Util.getAppID(it) }
                    mAppKey = uri.getQueryParameter("appkey")
                    if (!mAppKey.isNullOrEmpty()){
                        mAppKey = mAppKey!!.replace(' ', '+')
                    }

                    val rtnParams = uri.getQueryParameters("rtnParam")
                    // getQueryParameters returns an empty list when no rtnParam is present.
                    MsgManager.instance.setReturnParam(rtnParams)
                    try {
                        var data = uri.getQueryParameter("data")
                        if (!data.isNullOrEmpty()){
                            data = data.replace(" ","+")
                            // Unlike the extras path, URI data is stored after the space-to-'+'
                            // fix without being decoded and re-encoded.
                            MsgManager.instance.setInputDataBase64(data)
                        }
                    } catch (e: USToolkitException) {
                        LogUtil.error(this.javaClass.toString(), "USToolkitException occurred (" + e.message + ")")
                        mErrorMsg = e.message
                        val result = MsgManager.instance.messageCheck(mErrorMsg)
                        val intent1 = doIntent(1, result)
                        if (MsgManager.instance.mReturnURL != null) {
                            startActivity(intent1)
                        } else {
                            setResult(Activity.RESULT_OK, intent1)
                            finishActivity(MsgManager.instance.mRequestCode)
                        }
                    } catch (e: NullPointerException) {
                        LogUtil.error(this.javaClass.toString(), "NullPointerException occurred (" + e.message + ")")
                        mErrorMsg = resources.getString(R.string.message_unisign_err12001)
                        val result = MsgManager.instance.messageCheck(mErrorMsg)
                        val intent1 = doIntent(1, result)
                        if (MsgManager.instance.mReturnURL != null) {
                            startActivity(intent1)
                        } else {
                            setResult(Activity.RESULT_OK, intent1)
                            finishActivity(MsgManager.instance.mRequestCode)
                        }
                    }

                    // Remembers which browser launched the request, taken from the extras that
                    // sent control down this branch.
                    if (extras != null && extras.containsKey("com.android.browser.application_id")) {
                        MsgManager.instance.mBrowserTab = extras.getString("com.android.browser.application_id")
                    }

                    // The proxy URL and debug level are read from query keys named by
                    // IntentHelper.KEY and may be null.
                    MsgManager.instance.mProxyURL = uri.getQueryParameter(IntentHelper.KEY.ProxyURL.toString())

                    MsgManager.instance.setDebugLevel(uri.getQueryParameter(IntentHelper.KEY.Debug.toString()))

                    val coption = uri.getQueryParameter("sidOption")
                    if (!coption.isNullOrEmpty() && coption != "null") {
                        val sidOption = Integer.parseInt(coption)
                        MsgManager.instance.mRequestSidOption = sidOption
                        val sidValue = uri.getQueryParameter("sidValue")
                        MsgManager.instance.mRequestSidValue = sidValue
                    }

                    mUsingApp = true
                }
            }
        } catch (e: Exception) {
            LogUtil.error(ESign1CertList::class.java.toString(), "Exception occurred (" + e.message + ")")
        }

        // An app or URI request must supply both a key and an app id. For example, a URI with
        // retURL but no appkey fails here with the fixed license message.
        if (mUsingApp && (mAppKey.isNullOrEmpty() || mAppId.isNullOrEmpty())) {
            mErrorMsg = "라이선스 체크 실패(-1059)"
            val result = MsgManager.instance.messageCheck(mErrorMsg)
            val intent = doIntent(1, result)
            if (MsgManager.instance.mReturnURL != null) {
                startActivity(intent)
            } else {
                setResult(Activity.RESULT_OK, intent)
                finishActivity(MsgManager.instance.mRequestCode)
            }
            finish()
        } else {
            if (mUsingApp) {
                // An 8-character key is rejected with err10103 before checkLicense is ever called.
                if (mAppKey!!.length == 8) {
                    mErrorMsg = resources.getString(R.string.message_unisign_err10103)
                    val data = doIntent(1, MsgManager.instance.messageCheck(mErrorMsg))
                    if (MsgManager.instance.mReturnURL != null) {
                        startActivity(data)
                    } else {
                        setResult(Activity.RESULT_OK, data)
                        finishActivity(MsgManager.instance.mRequestCode)
                    }
                    finish()
                } else {
                    // A throw from checkLicense is logged and counted as a failed license.
                    mLicenseCheck = try {
                        CertToolkitMgr.getInstance().checkLicense(mAppId, mAppKey)
                    } catch (e: Exception) {
                        LogUtil.error(ESign1CertList::class.java.toString(), "Exception occurred (" + e.message + ")")
                        false
                    }

                    if (!mLicenseCheck) {
                        mErrorMsg = resources.getString(R.string.message_unisign_err10102)
                        val data = doIntent(1, MsgManager.instance.messageCheck(mErrorMsg))
                        if (MsgManager.instance.mReturnURL != null) {
                            startActivity(data)
                        } else {
                            setResult(Activity.RESULT_OK, data)
                            finishActivity(MsgManager.instance.mRequestCode)
                        }
                        // Clears the singleton again so the rejected request's values are not
                        // kept.
                        MsgManager.instance.initValue()
                        finish()
                    }
                }
            } else {
                // A launch with no request data stores any existing app key as the global sign
                // key.
                mAppKey?.let { FendetraSign.uniSignKey = it }
            }
        }


        // The fragment is added for an app request that passed the license check, or for a plain
        // launch while mLicenseCheck is false.
        if (mUsingApp && mLicenseCheck || !mUsingApp && !mLicenseCheck) {
            val manager = supportFragmentManager
            val transaction = manager.beginTransaction()
            val f = CertListFragment()
            // Arguments are attached only for a non-empty OID list; otherwise the fragment gets
            // none.
            if (!certOids.isNullOrEmpty()){
                //cert OIDs
                val bundle = Bundle()
                bundle.putStringArrayList("certOIDs", certOids)
                f.setArguments(bundle)

                transaction.add(R.id.fragment_content, f)
                // commitAllowingStateLoss lets the commit go through even after the activity state
                // has been saved, instead of throwing.
                transaction.commitAllowingStateLoss()
            } else {
                transaction.add(R.id.fragment_content, f)
                transaction.commitAllowingStateLoss()
            }
        }
    }

    override fun onBackPressed() {
        // Back first closes an open end drawer, and only leaves the screen when the drawer is
        // already closed.
        if (mDrawerLayout != null && mDrawerLayout!!.isDrawerOpen(Gravity.END)) {
            mDrawerLayout!!.closeDrawer(Gravity.END)
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cancel_Img -> mDrawerLayout!!.closeDrawer(Gravity.END)
            R.id.home_img -> {
                mDrawerLayout!!.closeDrawer(Gravity.END)
                val i = Intent(this, MainActivity::class.java)
                // CLEAR_TOP with REORDER_TO_FRONT returns to an existing main screen where
                // possible. This screen then finishes with a fade.
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(i)
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Both orientations re-fetch the ad view and give it match-parent layout params.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val rlp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            mAdView = findViewById(R.id.ad_view)
            mAdView!!.layoutParams = rlp
        } else {
            val rlp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            mAdView = findViewById(R.id.ad_view)
            mAdView!!.layoutParams = rlp
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cert_esign)
        // Must follow setContentView, because initialize may run from here and looks up views in
        // that layout.
        checkPermissions()

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // Any drawer item just closes the drawer; the item chosen is not examined.
        mDrawerLayout!!.closeDrawer(Gravity.END)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The menu action toggles the end drawer and consumes the event.
        if (id == R.id.action_menu) {
            if (mDrawerLayout!!.isDrawerOpen(Gravity.END)) {
                mDrawerLayout!!.closeDrawer(Gravity.END)
            } else {
                mDrawerLayout!!.openDrawer(Gravity.END)
            }
            return true
        } else if (id == android.R.id.home) {
            // The up arrow acts like Back, then still falls through to the superclass handler.
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Two permissions are requested, so at least two results are required. An empty array, as
        // when the request is interrupted, is ignored.
        if (requestCode == permissionRequestCode && grantResults.size > 1) {
            val len = grantResults.size
            var cnt = 0
            for (i in grantResults) {
                if (i == PackageManager.PERMISSION_GRANTED) {
                    cnt += 1
                }
            }

            // initialize runs only when every result is granted. For [GRANTED, DENIED], cnt is 1
            // and len is 2, so the dialog is shown instead.
            if (cnt == len) {
                initialize()
            } else {
                val message = resources.getString(R.string.message_unisign_agree_to_use_the_permission)
                alertDialogShow(this, R.string.request_permission, message, View.OnClickListener {
                    if (mPopupDlg != null) {
                        mPopupDlg!!.dismiss()
                    }
                    // The dialog's button asks again, and the answer returns to this same method.
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionRequestCode)
                }, null)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Closes the drawer when the screen stops, so it is not still open on return.
        if (mDrawerLayout != null && mDrawerLayout!!.isDrawerOpen(Gravity.END)) {
            mDrawerLayout!!.closeDrawer(Gravity.END)
        }
    }

}
