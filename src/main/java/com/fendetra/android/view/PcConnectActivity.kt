/*
 * Shows the PC certificate screen. onCreate inflates the layout, installs the toolbar and stores
 * the drawer in mDrawerLayout, then calls initialize. initialize wires the drawer header buttons
 * and the ad view, and loads PcConnectFragment into the content area. The drawer opens from the
 * end side and is toggled by the toolbar menu item. Navigation items, cancel, Back and stopping
 * all close it. initialize dereferences views from the content view, so it must run after
 * setContentView.
 */
package com.fendetra.android.view

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.core.view.GravityCompat
import com.fendetra.android.R
import com.fendetra.android.util.MsgManager
import com.fendetra.android.view.fragment.PcConnectFragment
import com.google.android.material.navigation.NavigationView

/**
 *  PC인증서 화면을 표시해주는 Activity이다.
 */

class PcConnectActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener,View.OnClickListener {

    /**
     * Header buttons looked up in initialize. They stay null until then, and the !! calls there
     * throw if the layout lacks these ids.
     */
    private var homeImage: ImageView? = null
    private var cancelImage: ImageView? = null

    //nav_Container Button들의 Click Listener 설정하는 메소드
    override fun initialize() {

        //Navigation View 의 Item Click Event 등록
        val navigationView = findViewById<NavigationView>(R.id.nav_view)!!
        navigationView.setNavigationItemSelectedListener(this)

        //Navigation Header 정보 버튼들의 클릭 이벤트 등록
        homeImage = findViewById(R.id.home_img)
        homeImage!!.setOnClickListener(this)

        cancelImage = findViewById(R.id.cancel_Img)
        cancelImage!!.setOnClickListener(this)

        //광고 표시를 위한 Ad View 등록
        mAdView = findViewById(R.id.ad_view)
        // The cast throws ClassCastException if the ad_view element is not an ImageView.
        mAdView = mAdView as ImageView
        mAdView!!.setOnClickListener(mAdViewClickLister)

        //첫 번째 Page 설정
        val fragmentManager= supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.add(R.id.fragment_content,
                        PcConnectFragment()
        )

        // Allowing state loss lets the add go through even when committed after the instance state
        // was saved, at the cost of that change not being recorded in the saved state.
        if (fragmentManager.findFragmentById(R.id.fragment_content) == null) transaction.commitAllowingStateLoss()
    }

    //Navigation button 클릭 이벤트 처리
    override fun onClick(view: View) {

        when (view.id) {

            R.id.home_img ->
            {
                //Drawer view를 닫음
                this.mDrawerLayout!!.closeDrawer(GravityCompat.END)

                //Main activity로 이동
                val intent = Intent(this, MainActivity::class.java)
                // CLEAR_TOP finishes any activities above an existing MainActivity, so the user
                // lands on that instance instead of a new copy being stacked on top.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT

                startActivity(intent)
                finish()
                // Called after finish so the fade replaces the default exit animation of this
                // screen.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }

            R.id.cancel_Img -> {

                //Drawer view를 닫음
                this.mDrawerLayout!!.closeDrawer(GravityCompat.END)
            }

        }
    }

    //Activity가 Create된 시점에 호출됨
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pc_connect)

        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        this.mDrawerLayout = findViewById(R.id.drawer_layout)

        //Navigation Item들에 대한 Click Event등록
        initialize()
    }

    //Option Menu Item 생성 이벤트 처리
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Every drawer item only closes the drawer. Returning true marks the selection as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        this.mDrawerLayout!!.closeDrawer(GravityCompat.END)
        return true
    }

    //Option Menu Item 선택 이벤트 처리
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.action_menu) {

            if (this.mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                this.mDrawerLayout!!.closeDrawer(GravityCompat.END)
            }
            else {
                this.mDrawerLayout!!.openDrawer(GravityCompat.END)
            }

            return true
        } else if (id == android.R.id.home) {
            // The up arrow reuses the Back logic: it closes an open drawer, or otherwise leaves
            // the screen. Afterwards the call falls through to super.
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    //Drawer가 Open 되어 있는 경우 Drawer를 닫고 이전의 Activity로 이동한다.
    override fun onBackPressed() {
        if (this.mDrawerLayout != null) {
            // An open drawer consumes the Back press. Only with the drawer closed does the default
            // behaviour leave the screen.
            if (this.mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                this.mDrawerLayout!!.closeDrawer(GravityCompat.END)
                return
            }
        }
        super.onBackPressed()
    }

    override fun onStop() {

        super.onStop()

        if (this.mDrawerLayout != null) {
            // Closing the drawer while stopped means the screen reappears with the drawer shut.
            if (this.mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                this.mDrawerLayout!!.closeDrawer(GravityCompat.END)
            }
        }

        // When the request code kept by MsgManager is -1, the screen finishes as soon as it stops,
        // rather than staying in the back stack.
        if (MsgManager.getInstance().mRequestCode == -1) {
            finish()
        }
    }
}
