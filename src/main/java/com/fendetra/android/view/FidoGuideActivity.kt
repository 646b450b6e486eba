/*
 * Shows a scrollable guide to the biometric (FIDO) authentication service on a screen with the
 * same END-side navigation drawer. onCreate inflates the layout, sets up the toolbar and stores
 * the drawer in the inherited mDrawerLayout, then calls initialize. initialize wires the
 * navigation view, the home and cancel icons and the ad image, then fills in the guide text. Back
 * presses, the menu and onStop all close the drawer first when it is open.
 */
package com.fendetra.android.view

import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fendetra.android.R
import com.google.android.material.navigation.NavigationView

class FidoGuideActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {


    private var cancelImageView: ImageView? = null
    private var homeImageView: ImageView? = null

    /**
     * Called from onCreate after setContentView and after mDrawerLayout is set. The lookups need
     * the inflated activity_finger_guide layout, and the click handlers registered here use the
     * drawer with !!.
     */
    override fun initialize() {
        val navigationView = findViewById<View>(R.id.nav_view) as NavigationView
        navigationView.setNavigationItemSelectedListener(this)

        // home and cancel buttons
        this.homeImageView = findViewById<View>(R.id.home_img) as ImageView
        this.homeImageView!!.setOnClickListener(this)
        this.cancelImageView = findViewById<View>(R.id.cancel_Img) as ImageView
        this.cancelImageView!!.setOnClickListener(this)

        // AdView
        this.mAdView = findViewById<View>(R.id.ad_view) as ImageView
        // mAdView and mAdViewClickLister come from BasisActivity. This screen only binds the view
        // and attaches that listener, so ad clicks never reach this class's onClick.
        this.mAdView!!.setOnClickListener(this.mAdViewClickLister)

        val menuTitle = findViewById<View>(R.id.menu_title) as TextView
        menuTitle.text = resources.getString(R.string.menu_title_bio_guide)

        val guideInfoView = findViewById<View>(R.id.guide_info_view) as TextView
        // ScrollingMovementMethod lets the TextView scroll its own content, because the guide text
        // can be taller than the view.
        guideInfoView.movementMethod = ScrollingMovementMethod()

        // Builds the guide as one string of numbered sections separated by blank lines and sets it
        // on the view once.
        var fidoGuideInfo = ""
        fidoGuideInfo += "◈ 바이오 인증 서비스(FIDO)\n\n\n"
        fidoGuideInfo += "  1. 바이오 인증 서비스(FIDO 인증서비스)는 지문이나 목소리 등 생체인증 수단을 통한 사용자 인증 서비스이며 아이디/패스워드 보다 빠르고 안전한 글로벌인증 기술입니다. \n\n"

        fidoGuideInfo += "  2. FIDO 인증은 아래 4가지 기능을 제공합니다.\n" +
                "     - 등록 (Registration) \n" +
                "     - 인증 (Authentication)\n" +
                "     - 거래 인증 (Transaction Confirm)\n" +
                "     - 등록 해지 (DeRegistration)\n\n"

        fidoGuideInfo += "  3. FIDO에서 지원하는 현재 인증 수단은 아래와 같습니다.\n" +
                "    - PIN 번호\n" +
                "    - 지문\n\n"

        fidoGuideInfo += "  4. FIDO의 지원 환경은 아래와 같습니다.\n" +
                "    - Android 4.3 이상 지원 : PIN 번호\n" +
                "    - Android 6.0 이상 지원 (갤럭시 S6 5.1) : 지문"

        guideInfoView.text = fidoGuideInfo
    }


    /**
     * Like the other screens, an open END drawer is closed and the back press is consumed.
     * Otherwise the back press goes to the superclass.
     */
    override fun onBackPressed() {
        if( mDrawerLayout != null) {
            if( mDrawerLayout!!.isDrawerOpen(Gravity.END)) {
                mDrawerLayout!!.closeDrawer(Gravity.END)
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * Only the home and cancel icons send clicks here; any other id does nothing. Home closes the
     * drawer, brings MainActivity to the front and finishes this screen.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.home_img -> {
                mDrawerLayout!!.closeDrawer(Gravity.END)
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                this.startActivity(intent)
                this.finish()
                this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            R.id.cancel_Img -> {
                mDrawerLayout!!.closeDrawer(Gravity.END)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finger_guide)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // mDrawerLayout must be assigned before initialize runs, because the listeners registered
        // there depend on it.
        mDrawerLayout = findViewById(R.id.drawer_layout)
        initialize()
    }


    /**
     * Inflates the options menu
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }
    /**
     * Menu Item Callback
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        mDrawerLayout!!.closeDrawer(Gravity.END)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Toggles the END drawer and consumes the event. The up arrow goes through onBackPressed
        // first and then on to the superclass.
        if (id == R.id.action_menu) {
            if( mDrawerLayout!!.isDrawerOpen(Gravity.END))
                mDrawerLayout!!.closeDrawer(Gravity.END)
            else
                mDrawerLayout!!.openDrawer(Gravity.END)
            return true
        } else if (id == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Closes the drawer on stop, so it is not still open when the user returns to this screen.
     */
    override fun onStop() {
        super.onStop()
        if( mDrawerLayout != null) {
            if( mDrawerLayout!!.isDrawerOpen(Gravity.END))
                mDrawerLayout!!.closeDrawer(Gravity.END)
        }
    }

}
