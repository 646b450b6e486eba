package com.fendetra.android.view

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

import com.fendetra.android.R
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.util.IntentHelper
import com.fendetra.android.util.MsgManager
import com.fendetra.android.util.Util
import com.fendetra.android.view.fragment.CertListFragment
import com.google.android.material.navigation.NavigationView

/**
 * 나의 인증서 목록 화면
 *
 */
class CertManageActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {


    private var homeImg: ImageView? = null
    private var cancelImg: ImageView? = null

    private val permissionRequestCode = 1 // Permission request code

    /**
     * Permission Check
     */
    private fun checkPermissions() {

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_PHONE_STATE)
            == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED) {
            //have read phone state
            initialize()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.READ_PHONE_STATE)
            && ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
            //Ask for permission
            ActivityCompat.requestPermissions(this,
                arrayOf(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                permissionRequestCode)
        } else {
            //no have permission
            //Ask for permission
            ActivityCompat.requestPermissions(this,
                arrayOf(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                permissionRequestCode)
        }
    }

    override fun initialize() {
        // Set the license key to use FendetraSDK
        try{
            CertToolkitMgr.SetAppInfo(this,FendetraSign.getUniSignKey())
        }
        catch (e:Exception){
            e.printStackTrace()
        }
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        mDrawerLayout = findViewById(R.id.drawer_layout)

        // Navigation setting
        val navigationView = findViewById<NavigationView>(R.id.nav_view)!!
        navigationView.setNavigationItemSelectedListener(this)

        homeImg = findViewById(R.id.home_img)
        homeImg!!.setOnClickListener(this)
        cancelImg = findViewById(R.id.cancel_Img)
        cancelImg!!.setOnClickListener(this)
        mAdView = findViewById(R.id.ad_view)
        mAdView!!.setOnClickListener(mAdViewClickLister)



        // Read the request parameters delivered with the intent
        MsgManager.getInstance().initValue()
        val bundle = intent.extras
        val uri = intent.data
        if (bundle != null && bundle.size() > 0 && !bundle.containsKey("com.android.browser.application_id")) {
            // Request information obtained from the bundle
            // Call the unisign application through the application
            mRequestCode = bundle.getInt("requestCode")
            MsgManager.getInstance().mRequestCode = mRequestCode

            mAppKey = bundle.getString("appkey")
            mAppId = callingPackage
            if (mAppKey != null)
                if (mAppKey!!.length > 0)
                    mAppKey = mAppKey!!.replace(' ', '+')
            // Save return parameter
            val tmp = bundle.getStringArray("rtnParam")
            MsgManager.getInstance().setReturnParam(tmp)
            mUsingApp = true
        } else if (uri != null && uri.encodedQuery != null && uri.encodedQuery!!.length > 0) {
            // Request information from the transmitted uri
            // Open to website from a browser
            if (uri.getQueryParameter("requestCode") != null && uri.getQueryParameter("requestCode")!!.length != 0) {
                mRequestCode = uri.getQueryParameter("requestCode")!!.toIntOrNull() ?: mRequestCode
                MsgManager.getInstance().mRequestCode = mRequestCode
            }
            val returnURL = uri.getQueryParameter("retURL")
            MsgManager.getInstance().mReturnURL = returnURL

            mAppId = returnURL?.let { Util.getAppID(it) }
            mAppKey = uri.getQueryParameter("appkey")
            if (mAppKey != null)
                if (mAppKey!!.length > 0)
                    mAppKey = mAppKey!!.replace(' ', '+')

            // Deliver process information to unisign application
            if (bundle != null) {
                if (bundle.containsKey("com.android.browser.application_id"))
                    MsgManager.getInstance().mBrowserTab = bundle.getString("com.android.browser.application_id")
            }

            // Save proxy information
            MsgManager.getInstance().mProxyURL = uri.getQueryParameter(IntentHelper.KEY.ProxyURL.toString())

            // Save return parameter
            MsgManager.getInstance().setReturnParam(uri.getQueryParameters("rtnParam"))

            MsgManager.getInstance().mIsNextCallingActivity = true
            mUsingApp = true
        }


        val fram = supportFragmentManager.beginTransaction()
        fram.replace(R.id.fragment_content, CertListFragment())
        fram.commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        if (mDrawerLayout != null)
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
                return
            }
        super.onBackPressed()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.cancel_Img -> mDrawerLayout!!.closeDrawer(GravityCompat.END)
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cert_manage)

        checkPermissions()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {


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
            if (mDrawerLayout != null)
                if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                    mDrawerLayout!!.closeDrawer(GravityCompat.END)
                    return true
                }
            mDrawerLayout!!.openDrawer(GravityCompat.END)

            return true
        } else if (id == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     * which is either {@link PackageManager#PERMISSION_GRANTED}
     * or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode && grantResults.size > 1) {
            var count = 0
            val allCount = grantResults.size
            for (i in grantResults) {
                if (i == PackageManager.PERMISSION_GRANTED)
                    ++count

            }

            if (count == allCount) {
                //If the permission return value is successful, proceed to the first screen.
                initialize()
            } else {
                //If the permission returns from the value of the canceled permission, the message is displayed.
                val message = resources.getString(R.string.message_unisign_agree_to_use_the_permission)
                alertDialogShow(this, R.string.request_permission, message, View.OnClickListener {
                    if (mPopupDlg != null)
                        mPopupDlg!!.dismiss()
                    ActivityCompat.requestPermissions(this,
                        arrayOf(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        permissionRequestCode)
                }, null)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (mDrawerLayout != null) {
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            }
        }
    }
}
