/*
 * Shows a fixed, scrollable K-FIDO guide on a screen with a toolbar and a navigation drawer on the
 * END side. It reuses the fingerprint guide's layout, so the same view IDs are looked up and only
 * the title string and the guide text differ. onCreate installs the toolbar, stores the drawer in
 * the inherited mDrawerLayout and then calls initialize, which wires the listeners and fills the
 * views. Back, Up, the menu item, drawer selections and the cancel image work on the drawer first,
 * while the home image returns to MainActivity. onStop closes the drawer and may finish the
 * screen, depending on a shared MsgManager value.
 */
package com.fendetra.android.view

import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.fendetra.android.R
import com.fendetra.android.util.MsgManager
import com.google.android.material.navigation.NavigationView

class KFidoGuideActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * These stay null until initialize assigns them; onClick tells the two images apart by view
     * ID, not through these fields.
     */
    private var homeImage: ImageView? = null
    private var cancelImage: ImageView? = null

    /**
     * Built once per instance and only written into guide_info_view by initialize; the \n\n pairs
     * leave blank lines between the numbered sections.
     */
    private val guideText: String = "◈ 간편 인증 서비스(K-FIDO)\n\n\n" +
                                    "  1. 간편 인증 서비스(K-FIDO)는 인증서 비밀번호 대신 지문이나 목소리 등 생체인증을 통해 인증서를 이용 할 수 있는 서비스입니다.\n\n" +
                                    "  2. K-FIDO는 아래 4가지 기능을 제공합니다.\n" +
                                    "     - 등록 (Registration)\n" +
                                    "     - 인증 (Authentication)\n" +
                                    "     - 거래 인증 (Transaction Confirm)\n" +
                                    "     - 등록 해지 (DeRegistration)\n\n" +
                                    "  3. K-FIDO에서 지원하는 현재 인증 수단은 아래와 같습니다.\n" +
                                    "    - 지문\n\n" +
                                    "  4. K-FIDO의 지원 환경은 아래와 같습니다.\n" +
                                    "    - Android 4.3 이상 지원 : PIN 번호\n" +
                                    "    - Android 6.0 이상 지원 (갤럭시 S6 5.1) : 지문"

    /**
     * Back closes an open END drawer before leaving the screen; the null check covers a call made
     * before onCreate assigns mDrawerLayout.
     */
    override fun onBackPressed() {
        if( mDrawerLayout != null && mDrawerLayout!!.isDrawerOpen(GravityCompat.END) ) {
            mDrawerLayout!!.closeDrawer(GravityCompat.END)
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(view: View) {
        val id = view.id
        when (id) {
            R.id.cancel_Img -> mDrawerLayout!!.closeDrawer(GravityCompat.END)
            R.id.home_img -> {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
                // The flags let an existing MainActivity be brought forward. finish() removes this
                // screen so Back cannot return here, and the fade then replaces the default
                // transition.
                val mIntent = Intent(this@KFidoGuideActivity, MainActivity::class.java)
                mIntent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(mIntent)
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is shared with the fingerprint guide, so every ID used below must exist in
        // activity_finger_guide.
        setContentView(R.layout.activity_finger_guide)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        // supportActionBar is non-null only after setSupportActionBar; the title is hidden because
        // menu_title carries it instead.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // This must be set before initialize and before any click or menu handler, all of which
        // use !! on it.
        mDrawerLayout = findViewById<View>(R.id.drawer_layout) as DrawerLayout

        initialize()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Any drawer item simply closes the drawer and is reported as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        mDrawerLayout!!.closeDrawer(GravityCompat.END)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val menuid = item.itemId
        when (menuid) {
            R.id.action_menu -> {
                // action_menu toggles the END drawer and consumes the event, so super is not
                // reached.
                if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                    mDrawerLayout!!.closeDrawer(GravityCompat.END)
                } else {
                    mDrawerLayout!!.openDrawer(GravityCompat.END)
                }
                return true
            }
            // Up behaves like Back, closing an open drawer first, and the event then still reaches
            // super.
            android.R.id.home -> onBackPressed()

        }

        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()

        if (mDrawerLayout != null && mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout!!.closeDrawer(GravityCompat.END)
        }

        // A value of -1 in the MsgManager singleton's mRequestCode makes the screen finish once it
        // stops being visible.
        if (MsgManager.getInstance().mRequestCode == -1) {
            finish()
        }
    }

    override fun initialize() {
        val navigationView = findViewById<View>(R.id.nav_view) as NavigationView
        navigationView.setNavigationItemSelectedListener(this)

        // The nullable cast defers a missing view to the !! on the next line, which would then
        // throw.
        homeImage = findViewById(R.id.home_img) as ImageView?
        homeImage!!.setOnClickListener(this)

        cancelImage = findViewById(R.id.cancel_Img) as ImageView?
        cancelImage!!.setOnClickListener(this)

        // mAdView and mAdViewClickLister are inherited, so the ad image's click handling stays
        // with the base class.
        mAdView = findViewById<View>(R.id.ad_view) as ImageView
        mAdView!!.setOnClickListener(mAdViewClickLister)

        val titleTxt = findViewById<View>(R.id.menu_title) as TextView
        titleTxt.text = resources.getString(R.string.menu_title_kfido_guide)

        val guideTxt = findViewById<View>(R.id.guide_info_view) as TextView
        // ScrollingMovementMethod lets the TextView scroll the long guide text by itself.
        guideTxt.movementMethod = ScrollingMovementMethod()
        guideTxt.text = guideText
    }
}
