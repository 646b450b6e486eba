/*
 * Shows the certificate list, opened either by another app through intent extras, by a browser
 * link through a URI query, or locally. initialize copies the caller's request code, app key and
 * return parameters into the MsgManager singleton and then validates the key. On failure, it sends
 * an error result, either by launching the return intent when a return URL exists or through
 * setResult. When validation passes, or on a local launch, it adds CertListFragment to the content
 * area. The remaining handlers drive the toolbar, an end-side navigation drawer that most actions
 * close, and a home button back to MainActivity.
 */
package com.fendetra.android.issue

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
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

class CertDisissueActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Drawer header buttons, wired in initialize; they depend on onCreate having inflated the
     * layout first.
     */
    private var cancelImage: ImageView? = null
    private var homeImage: ImageView? = null

    override fun initialize() {
        try {
            // A failure here is only printed, and initialization carries on with the license check
            // below.
            CertToolkitMgr.SetAppInfo(this, FendetraSign.getUniSignKey())
        } catch (e: InitializeException) {
            e.printStackTrace()
        }
        homeImage = findViewById(R.id.home_img)
        homeImage!!.setOnClickListener(this)

        cancelImage = findViewById(R.id.cancel_Img)
        cancelImage!!.setOnClickListener(this)

        mAdView = findViewById<ImageView>(R.id.ad_view)
        mAdView!!.setOnClickListener(mAdViewClickLister)

        // Clears MsgManager values left from an earlier request before this intent's values are
        // written into it.
        MsgManager.getInstance().initValue()

        val getIntent = intent
        val bundle = getIntent.extras
        var uri: Uri? = null
        uri = getIntent.data

        // Extras from a calling app take priority. An intent carrying the browser application id
        // extra is sent to the URI branch instead, even though it also has extras.
        if (bundle != null && bundle.size() > 0 && !bundle.containsKey("com.android.browser.application_id")) {
            mRequestCode = bundle.getInt("requestCode")
            MsgManager.getInstance().mRequestCode = mRequestCode
            mAppKey = bundle.getString("appkey")
            // callingPackage is set only when this activity was started for a result; otherwise
            // mAppId is null.
            mAppId = callingPackage
            if (mAppKey != null && mAppKey!!.isEmpty() == false) {
                // Restores '+' characters that arrived as spaces, e.g. "ab c" becomes "ab+c".
                mAppKey = mAppKey!!.replace(" ", "+")
            }
            val rtnParam = bundle.getStringArray("rtnParam")
            MsgManager.getInstance().setReturnParam(rtnParam)
            mUsingApp = true
        } else if (uri != null && uri.encodedQuery != null && uri.encodedQuery!!.length > 0) {
            val queryParams = uri
            val rcode = queryParams.getQueryParameter("requestCode")
            if (!rcode.isNullOrEmpty()) {
                // A non-numeric value such as "abc", like a missing or empty parameter, leaves
                // mRequestCode unchanged.
                mRequestCode = rcode.toIntOrNull() ?: mRequestCode
                MsgManager.getInstance().mRequestCode = mRequestCode
            }
            val returnUrl = queryParams.getQueryParameter("retURL")
            MsgManager.getInstance().mReturnURL = returnUrl
            // The caller id comes from the return URL; without retURL it stays null.
            mAppId = returnUrl?.let { Util.getAppID(it) }

            mAppKey = queryParams.getQueryParameter("appkey")
            if (mAppKey != null && mAppKey!!.isEmpty() == false) {
                mAppKey = mAppKey!!.replace(" ", "+")
            }
            // All repeated rtnParam query values are kept, matching the single string array read
            // from extras.
            val rtnParams = queryParams.getQueryParameters("rtnParam")
            MsgManager.getInstance().setReturnParam(rtnParams)

            if (bundle != null && bundle.containsKey("com.android.browser.application_id")) {
                MsgManager.getInstance().mBrowserTab = bundle.getString("com.android.browser.application_id")
            }
            mUsingApp = true
        }

        if (mUsingApp) {
            // An absent or empty key fails before any license call is made.
            if (mAppKey == null || mAppKey!!.isEmpty()) {
                mErrorMsg = "라이선스 체크 실패(-1059)"
                val retIntent = doIntent(Activity.RESULT_FIRST_USER, MsgManager.getInstance().messageCheck(mErrorMsg))
                // A non-null return URL means the caller is reached by launching the result
                // intent. Otherwise the result is returned with setResult to a caller that used
                // startActivityForResult.
                if (MsgManager.getInstance().mReturnURL != null) {
                    startActivity(retIntent)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                } else {
                    setResult(Activity.RESULT_OK, retIntent)
                    finishActivity(MsgManager.getInstance().mRequestCode)
                }
                finish()
            } else {
                // A key of exactly 8 characters is rejected with its own message and skips
                // checkLicense. For example, "abcd1234" stops here, while a 9-character key goes
                // on to the toolkit check.
                if (mAppKey!!.length == 8) {
                    mErrorMsg = resources.getString(R.string.message_unisign_err10103)
                    val retIntent = doIntent(Activity.RESULT_FIRST_USER, MsgManager.getInstance().messageCheck(mErrorMsg))
                    if (MsgManager.getInstance().mReturnURL != null) {
                        startActivity(retIntent)
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    } else {
                        setResult(Activity.RESULT_OK, retIntent)
                        finishActivity(MsgManager.getInstance().mRequestCode)
                    }
                    finish()
                } else {
                    try {
                        // An InitializeException is only printed and leaves mLicenseCheck at its
                        // previous value.
                        mLicenseCheck = CertToolkitMgr.getInstance().checkLicense(mAppId, mAppKey)
                    } catch (e: InitializeException) {
                        e.printStackTrace()
                    }

                    if (mLicenseCheck == false) {
                        mErrorMsg = resources.getString(R.string.message_unisign_err10102)
                        val retIntent = doIntent(Activity.RESULT_FIRST_USER, MsgManager.getInstance().messageCheck(mErrorMsg))
                        if (MsgManager.getInstance().mReturnURL != null) {
                            startActivity(retIntent)
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        } else {
                            setResult(Activity.RESULT_OK, retIntent)
                            finishActivity(MsgManager.getInstance().mRequestCode)
                        }
                        // Clears the shared state so the next request starts fresh before this
                        // activity closes.
                        MsgManager.getInstance().initValue()
                        finish()
                    }
                }
            }
        } else {
            mAppKey?.let { FendetraSign.uniSignKey = it }
        }

        // The list is shown for an external request that passed checkLicense, or for a local
        // launch where no check ran. For example, an external request with mLicenseCheck false
        // gets no fragment.
        if (mUsingApp && mLicenseCheck || !mUsingApp && !mLicenseCheck) {
            val bundle1 = Bundle()
            bundle1.putBoolean("show_fendetra", true)

            //기본 표출 화면 설정
            val certListFragment = CertListFragment()
            certListFragment.arguments = bundle1

            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.add(R.id.fragment_content, certListFragment)
            // commitAllowingStateLoss lets the add go through even after state was saved, at the
            // cost of the transaction being lost if the activity is restored.
            transaction.commitAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        // Back first closes an open end drawer and consumes the press; only when the drawer is
        // closed does the default back handling run.
        if (mDrawerLayout != null) {
            if (mDrawerLayout!!.isDrawerOpen(Gravity.END)) {
                mDrawerLayout!!.closeDrawer(Gravity.END)
                return
            }
        }
        super.onBackPressed()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cancel_Img -> mDrawerLayout!!.closeDrawer(Gravity.END)
            R.id.home_img -> {
                mDrawerLayout!!.closeDrawer(Gravity.END)
                // CLEAR_TOP brings back an existing MainActivity and drops the activities above
                // it. Finishing here keeps this screen off the back stack.
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cert_disissue)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Must be assigned before initialize and before any drawer handler runs, because those
        // dereference mDrawerLayout with !!.
        mDrawerLayout = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        val navigationView = findViewById<NavigationView>(R.id.nav_view)!!
        navigationView.setNavigationItemSelectedListener(this)
        // Runs last because it looks up views from the layout set just above.
        initialize()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onNavigationItemSelected( item: MenuItem ): Boolean {
        // Every navigation item only closes the drawer; no item-specific action is taken.
        mDrawerLayout!!.closeDrawer(Gravity.END)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()

        if (id == R.id.action_menu) {
            if (mDrawerLayout!!.isDrawerOpen(Gravity.END)) {
                mDrawerLayout!!.closeDrawer(Gravity.END)
            } else {
                mDrawerLayout!!.openDrawer(Gravity.END)
            }
            return true
        } else if (id == android.R.id.home) {
            // The up arrow acts like back, closing the drawer first, then falls through to the
            // superclass call.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
        if (mDrawerLayout != null) {
            if (mDrawerLayout!!.isDrawerOpen(Gravity.END)) {
                mDrawerLayout!!.closeDrawer(Gravity.END)
            }
        }

        // When the shared request code is -1, the activity finishes once it is no longer visible;
        // any other value keeps it in the background.
        if (MsgManager.getInstance().mRequestCode == -1) {
            finish()
        }
    }
}
