/*
 * Validates how the screen was launched, obtains two runtime permissions, checks a license and
 * then shows a certificate list fragment. onCreate sets the layout and calls checkPermissions.
 * That calls initialize directly, or later from onRequestPermissionsResult once both permissions
 * are granted. initialize copies launch parameters from either a URI query or intent extras into
 * inherited fields and into the MsgManager singleton, where VIDRLogic later reads the sid option
 * and value. On a missing or rejected license it builds an error intent with doIntent, then either
 * starts it or returns it as the result before finishing. The options menu opens a right-side
 * drawer, which back presses, item selection and onStop close.
 */
package com.fendetra.android.vidr

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Browser
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.fendetra.android.R
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.util.IntentHelper
import com.fendetra.android.util.MsgManager
import com.fendetra.android.util.Util
import com.fendetra.android.view.BasisActivity
import com.fendetra.android.view.fragment.CertListFragment
import com.fendetra.exception.InitializeException
import com.google.android.material.navigation.NavigationView

class VIDRCertActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in initialize only, so it stays null until permissions are granted.
     */
    private var menuTitle: TextView? = null
    /**
     * Shared by every requestPermissions call here and matched in onRequestPermissionsResult, so
     * all answers route back to the same handler.
     */
    private val permissionRequestCode = 1

    /**
     * Both permissions must already be granted for initialize to run at once; otherwise both are
     * requested together and setup resumes in onRequestPermissionsResult.
     */
    private fun checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
            == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // 권한이 부여되어 있음
            initialize()
        } else {
            // Both branches make the identical request with the same code, so the rationale check
            // does not change what happens next.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this@VIDRCertActivity,
                    Manifest.permission.READ_PHONE_STATE
                ) && ActivityCompat.shouldShowRequestPermissionRationale(
                    this@VIDRCertActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                // 이전에 이미 권한을 거부한 적 있음
                ActivityCompat.requestPermissions(
                    this@VIDRCertActivity,
                    arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    permissionRequestCode
                )
            } else {
                // 권한을 한번도 요청한 적 없음
                ActivityCompat.requestPermissions(
                    this@VIDRCertActivity,
                    arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    permissionRequestCode
                )
            }
        }
    }

    /**
     * Runs only after permissions are granted, and reads its parameters from the launching intent
     * rather than from arguments.
     */
    override fun initialize() {

        // A failure registering the signing key is only logged, and setup continues with the
        // toolbar and license checks.
        try {
            val signKey = FendetraSign.getUniSignKey()
            CertToolkitMgr.SetAppInfo(this, signKey)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The toolbar must be installed before the supportActionBar!! calls below, which would
        // otherwise find no action bar.
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar?)
        // Show menu icon
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        menuTitle = findViewById<View>(R.id.menu_title) as TextView?
        menuTitle?.setText(R.string.request_user_check)

        mDrawerLayout = findViewById<View>(R.id.drawer_layout) as DrawerLayout?
        val navigationView = findViewById<View>(R.id.nav_view) as NavigationView
        navigationView.setNavigationItemSelectedListener(this)

        mAdView = findViewById<View>(R.id.ad_view) as ImageView?
        mAdView?.setOnClickListener(mAdViewClickLister)

        // Clears values left from any earlier request before this launch stores its own
        // parameters.
        MsgManager.getInstance().initValue()
        var requestCode: Int

        val intent = intent
        val data = intent.data

        val bundle = getIntent().extras
        // The URI query path is used when there are no extras, or when the extras carry a browser
        // application id; any other extras take the intent-extras path.
        if (bundle == null || bundle.size() <= 0 || bundle.containsKey(Browser.EXTRA_APPLICATION_ID)) {
            if (bundle != null && bundle.containsKey(Browser.EXTRA_APPLICATION_ID)) {
                MsgManager.getInstance().mBrowserTab = bundle.getString(Browser.EXTRA_APPLICATION_ID)
            }
            if (data != null && data.encodedQuery != null) // GET 방식
            {
                // An empty query string leaves every MsgManager value at the state initValue
                // produced.
                if (data.encodedQuery!!.isNotEmpty()) {
                    var strRequestCode =
                        data.getQueryParameter("requestCode")
                    if (!strRequestCode.isNullOrEmpty()) {
                        // A requestCode of "42" gives 42, while "abc" fails toIntOrNull and keeps
                        // the current mRequestCode.
                        requestCode = strRequestCode!!.toIntOrNull() ?: mRequestCode
                        mRequestCode = requestCode
                        MsgManager.getInstance().mRequestCode = mRequestCode
                    }
                    // The variable is reused for the return URL. Whether that URL is null later
                    // decides between startActivity and setResult, and the app id is derived from
                    // it.
                    strRequestCode = data.getQueryParameter("retURL")
                    MsgManager.getInstance().mReturnURL = strRequestCode
                    mAppId = strRequestCode?.let { Util.getAppID(it) }
                    mAppKey = data.getQueryParameter("appkey")
                    if (mAppKey != null && mAppKey!!.isNotEmpty()) {
                        // Spaces in the key are turned back into plus signs, so "ab cd" becomes
                        // "ab+cd" before the license check.
                        mAppKey = mAppKey!!.replace(' ', '+')
                    }
                    // Every rtnParam occurrence is collected in query order and passed on as one
                    // list.
                    val arr = data.getQueryParameters("rtnParam")
                    if (arr != null) {
                        MsgManager.getInstance().setReturnParam(arr)
                    }

                    MsgManager.getInstance().mProxyURL = data.getQueryParameter(IntentHelper.KEY.ProxyURL.toString())

                    strRequestCode = data.getQueryParameter("sidOption")
                    // sidValue is read only when a sidOption is present, so an absent option
                    // leaves the sid fields as initValue set them.
                    if (strRequestCode != null && !strRequestCode.isEmpty()) {
                        val `val` = strRequestCode.toInt() // 본인확인 요청 구분코드
                        MsgManager.getInstance().mRequestSidOption = `val`
                        val strValue =
                            data.getQueryParameter("sidValue") // 본인확인용 주민등록번호 또는 사업자번호
                        MsgManager.getInstance().mRequestSidValue = strValue
                    }
                }
            }
        } else // INTENT 방식
        {
            // Bundle.getInt yields 0 when the key is missing, so the request code falls back to 0
            // on this path.
            requestCode = bundle.getInt("requestCode") // ActivityResult 함수로 전달되는 요청번호
            mRequestCode = requestCode
            MsgManager.getInstance().mRequestCode = mRequestCode

            mAppKey = bundle.getString("appkey") // 라이센스 키값
            // The app id comes from the caller's package. That is known only when the activity was
            // started for a result; otherwise it is null and the license check below fails.
            mAppId = callingPackage
            if (mAppKey != null && mAppKey!!.isNotEmpty()) {
                mAppKey = mAppKey!!.replace(' ', '+')
            }

            val noti = bundle.getStringArray("rtnParam")
            if (noti != null) {
                MsgManager.getInstance().setReturnParam(noti)
            }
            // Again 0 when absent, so only an explicit option of 1 or more is stored along with
            // its value.
            val option = bundle.getInt("sidOption") // 본인확인 요청 구분코드
            if (option >= 1) {
                MsgManager.getInstance().mRequestSidOption = option
                val value = bundle.getString("sidValue") // 본인확인용 주민등록번호 또는 사업자번호
                MsgManager.getInstance().mRequestSidValue = value
            }

            if (bundle.containsKey(Browser.EXTRA_APPLICATION_ID)) {
                MsgManager.getInstance().mBrowserTab = bundle.getString(Browser.EXTRA_APPLICATION_ID)
            }
        }

        // A missing key or app id on either launch path ends here with the -1059 message.
        if (mAppKey == null || mAppKey!!.isEmpty() || mAppId == null || mAppId!!.isEmpty()) {
            mErrorMsg = "라이선스 체크 실패(-1059)"

            val intent7 = doIntent(1, MsgManager.getInstance().messageCheck(mErrorMsg))
            // A stored return URL means the error intent is launched as a new activity; otherwise
            // it is handed back to the caller as this activity's result.
            if (MsgManager.getInstance().mReturnURL != null) {
                startActivity(intent7)
            } else {
                setResult(Activity.RESULT_OK, intent7)
                finishActivity(MsgManager.getInstance().mRequestCode)
            }
            finish()
        } else if (mAppKey != null && mAppKey!!.length == 8) {
            // 라이선스 키가 8자리인 경우 해당 체크 생략, 오류 메시지
            mErrorMsg = resources.getString(R.string.message_unisign_err10103)

            // A key exactly 8 characters long is rejected with err10103 without ever calling
            // checkLicense.
            val intent7 = doIntent(1, MsgManager.getInstance().messageCheck(mErrorMsg))
            if (MsgManager.getInstance().mReturnURL != null) {
                startActivity(intent7)
            } else {
                setResult(Activity.RESULT_OK, intent7)
                finishActivity(MsgManager.getInstance().mRequestCode)
            }
            finish()
        } else {
            try {
                // If checkLicense throws InitializeException, the error is logged and
                // mLicenseCheck keeps whatever value it already had.
                mLicenseCheck = CertToolkitMgr.getInstance().checkLicense(mAppId, mAppKey)
            } catch (e: InitializeException) {
                e.printStackTrace()
            }

            if (!mLicenseCheck) {
                // 라이선스 키가 올바르지 않은 경우 -- 오류 메세지로 확인 후 지정된 returnURL로 반환
                mErrorMsg = resources.getString(R.string.message_unisign_err10102)

                val intent7 = doIntent(1, MsgManager.getInstance().messageCheck(mErrorMsg))
                if (MsgManager.getInstance().mReturnURL != null) {
                    startActivity(intent7)
                } else {
                    setResult(Activity.RESULT_OK, intent7)
                    finishActivity(MsgManager.getInstance().mRequestCode)
                }
                // After a rejected license, the stored request values are cleared before the
                // activity finishes.
                MsgManager.getInstance().initValue()
                finish()
            }
        }

        // The certificate list is attached after the checks. commitAllowingStateLoss lets the
        // commit go through even if the activity state has already been saved.
        val fm = supportFragmentManager
        val certListFragment: Fragment = CertListFragment()
        val transaction = fm.beginTransaction()

        transaction.add(R.id.fragment_content, certListFragment)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Called when the user navigates away from this Activity.
     */
    override fun onStop() {
        super.onStop()

        // The drawer is closed on leaving the screen, so it is shut when the user returns.
        if (mDrawerLayout != null && mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout!!.closeDrawer(GravityCompat.END)
        }
    }

    /**
     * Called when the Back button is pressed.
     */
    override fun onBackPressed() {
        // An open drawer consumes the back press; only a closed drawer lets the activity handle
        // back normally.
        if (mDrawerLayout != null && mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout!!.closeDrawer(GravityCompat.END)
            return
        }
        super.onBackPressed()
    }

    /**
     * Called when an item in the navigation menu is selected.
     *
     * @param item The selected item
     * @return true to display the item as the selected item
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Every navigation item only closes the drawer; no item triggers any other action.
        mDrawerLayout!!.closeDrawer(GravityCompat.END)
        return true
    }

    /**
     * Called when the activity is first created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cert_manage)

        // The layout must be set first because initialize looks up its views with findViewById.
        checkPermissions()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

//noinspection SimplifiableIfStatement
        if (id == R.id.action_menu) {
            // The menu action toggles the right-side drawer open or closed.
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            } else {
                mDrawerLayout!!.openDrawer(GravityCompat.END)
            }
            return true
        }
        // The toolbar's home arrow behaves like Back, then still falls through to the superclass
        // handler.
        if (id == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Needs this request code and more than one result, which matches the two permissions
        // requested together.
        if (requestCode == permissionRequestCode && grantResults.size > 1) {
            val grantedPermissions = grantResults.size
            var grantedCount = 0
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) grantedCount++
            }
            // For example, results of [GRANTED, DENIED] count 1 of 2, so the explanation dialog is
            // shown instead of initialize.
            if (grantedCount == grantedPermissions) {
                initialize()
            } else {
                val message = resources.getString(R.string.message_unisign_agree_to_use_the_permission)
                // Confirming the dialog dismisses it and asks for both permissions again, which
                // repeats this check.
                alertDialogShow(this, R.string.request_permission, message, View.OnClickListener {
                    mPopupDlg?.dismiss()
                    ActivityCompat.requestPermissions(
                        this@VIDRCertActivity,
                        arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        permissionRequestCode
                    )
                }, null)
            }
        }
    }
}
