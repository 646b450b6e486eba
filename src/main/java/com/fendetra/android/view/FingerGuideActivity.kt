/*
 * Shows a fixed, scrollable fingerprint-registration guide on a screen with a toolbar and a
 * navigation drawer on the END side. onCreate installs the toolbar, stores the drawer in the
 * inherited mDrawerLayout and then calls initialize. initialize wires the drawer items, the home,
 * cancel and ad images to handlers, and fills in the title and the guide text. Back, Up, the menu
 * item, drawer selections and the cancel image all work on the drawer first, while the home image
 * returns to MainActivity. onStop closes the drawer and may finish the screen, depending on a
 * shared MsgManager value.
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

class FingerGuideActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Back closes an open END drawer first and leaves the screen only when the drawer is already
     * shut; the null check covers a call made before onCreate assigns mDrawerLayout.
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
                // The flags let a MainActivity already in the task be brought forward rather than
                // stacked again. finish() drops this screen so Back cannot return to it, and the
                // fade is applied right after both calls.
                val mIntent = Intent(this@FingerGuideActivity, MainActivity::class.java)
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
        setContentView(R.layout.activity_finger_guide)
        // setSupportActionBar must run before supportActionBar is read, or the !! calls below
        // would throw; the bar's own title is hidden because initialize writes the title into
        // menu_title.
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // This must be assigned before initialize and before any handler runs, since those
        // dereference it with !!.
        mDrawerLayout = findViewById<View>(R.id.drawer_layout) as DrawerLayout

        initialize()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Every drawer item just closes the drawer and reports the event as handled; no item opens
        // another screen.
        mDrawerLayout!!.closeDrawer(GravityCompat.END)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val menuid = item.itemId
        when (menuid) {
            R.id.action_menu -> {
                // action_menu toggles the END drawer: open becomes closed and closed becomes open.
                if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                    mDrawerLayout!!.closeDrawer(GravityCompat.END)
                } else {
                    mDrawerLayout!!.openDrawer(GravityCompat.END)
                }
                return true
            }
            // Up acts like Back, so an open drawer is closed first; the event then still falls
            // through to super.
            android.R.id.home -> onBackPressed()

        }

        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()

        if (mDrawerLayout != null && mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout!!.closeDrawer(GravityCompat.END)
        }

        // When the MsgManager singleton holds -1 in mRequestCode, the screen finishes as soon as
        // it is no longer visible instead of staying on the back stack.
        if (MsgManager.getInstance().mRequestCode == -1) {
            finish()
        }
    }

    override fun initialize() {
        val navigationView = findViewById<View>(R.id.nav_view) as NavigationView

        navigationView.setNavigationItemSelectedListener(this)

        val home_img = findViewById<View>(R.id.home_img) as ImageView
        home_img.setOnClickListener(this)

        val cancelImg = findViewById<View>(R.id.cancel_Img) as ImageView
        cancelImg.setOnClickListener(this)

        mAdView = findViewById<View>(R.id.ad_view) as ImageView
        mAdView!!.setOnClickListener(mAdViewClickLister)

        val title = findViewById<View>(R.id.menu_title) as TextView
        title.text = resources.getString(R.string.menu_title_finger_guide)

        val text_Guide_info = findViewById<View>(R.id.guide_info_view) as TextView
        // ScrollingMovementMethod lets the TextView scroll its long text by itself, without an
        // enclosing ScrollView.
        text_Guide_info.movementMethod = ScrollingMovementMethod()
        text_Guide_info.text = "◈ 지문 등록 안내\n\n\n"+
                "  1. 본 서비스는 지문등록 및 인식기능을 제공하는 스마트폰에서 가능합니다.\n\n" +
                "  2. 바이오 인증 서비스 (FIDO) 와 간편 인증 서비스(K-FIDO) 를 이용하기 위해서는 단말기 내 지문이 등록되어 있어야 합니다.\n\n" +
                "  3. 이용 가능 단말기 안내\n"+
                "     - 지문을 등록하고 인식할 수 있는 스마트폰이며 Android  6.0 이상 단말기 \n"+
                "  4. 지문 등록 방법 (스마트폰 종류에 따라 지문을 등록하는 방법은 다를 수 있습니다.)\n"+
                "     - [설정] -> [잠금화면 및 보안] -> [지문] 메뉴를 이용하여 지문 추가"
    }
}
