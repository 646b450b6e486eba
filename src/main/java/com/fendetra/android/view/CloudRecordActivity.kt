/*
 * Hosts a verification screen under a toolbar with a navigation drawer on the end side. onCreate
 * inflates the layout, stores the drawer in the inherited mDrawerLayout and calls initialize to
 * wire the listeners, so it must run before any handler that uses mDrawerLayout!!. Every onResume
 * swaps in a fresh verification fragment chosen by isFingerPrintMode. The action-bar menu item
 * toggles the drawer, and back, onStop, any drawer item and the drawer's close icon all close it;
 * the home icon returns to MainActivity.
 */
package com.fendetra.android.view

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.core.view.GravityCompat
import com.fendetra.android.R
import com.fendetra.android.fido.fragment.FingerPrintFragment
import com.fendetra.android.fido.fragment.PasscodeVerifyFragment
import com.google.android.material.navigation.NavigationView

@SuppressLint("Registered")
class CloudRecordActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener {

    /**
     * 레이아웃 리소스 설정
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_record)
        setSupportActionBar(findViewById(R.id.toolbar))
        // Both !! rely on the toolbar installed just above. With the title hidden and the up arrow
        // shown, up-clicks arrive as android.R.id.home in onOptionsItemSelected.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // This must be set before initialize and before any menu or click handler runs, because
        // they all dereference it with !!.
        mDrawerLayout = findViewById(R.id.drawer_layout)
        initialize()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * 액션 바 메뉴 클릭
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The menu item toggles the end drawer and consumes the event by returning true.
        if (id == R.id.action_menu) {
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            } else {
                mDrawerLayout!!.openDrawer(GravityCompat.END)
            }
            return true
        }
        // The up arrow reuses back handling, so an open drawer closes first; the event then still
        // falls through to the superclass.
        if (id == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * 백 버튼 이벤트
     */
    override fun onBackPressed() {
        if (mDrawerLayout != null) {
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
                return
            }
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // onResume runs each time the screen returns, so replace drops the previous fragment
        // instead of stacking a new one. commitAllowingStateLoss lets the commit go through even
        // after state has been saved.
        if (isFingerPrintMode) {
            val fragmentManager1 = fragmentManager
            val fragmentTransaction = fragmentManager1.beginTransaction()

            // 지문 인증 Fragment
            fragmentTransaction.replace(
                R.id.fragment_content,
                FingerPrintFragment()
            )
            fragmentTransaction.commitAllowingStateLoss()
        } else {
            val fragmentManager1 = fragmentManager
            val fragmentTransaction = fragmentManager1.beginTransaction()
            fragmentTransaction.replace(
                R.id.fragment_content,
                PasscodeVerifyFragment()
            )
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

    /**
     * The getter returns a fixed true, so onResume installs FingerPrintFragment.
     */
    private val isFingerPrintMode: Boolean
        get() = true

    override fun initialize() {
        val navigationView = findViewById<NavigationView>(R.id.nav_view)!!
        navigationView.setNavigationItemSelectedListener(this)
        val btn_home = findViewById<ImageView>(R.id.home_img)!!
        btn_home.setOnClickListener(this)
        val btn_close = findViewById<ImageView>(R.id.cancel_Img)!!
        btn_close.setOnClickListener(this)
    }

    override fun onStop() {
        super.onStop()
        if (mDrawerLayout != null) {
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            }
        }
    }

    /**
     * NavigationView Item Select Event
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        mDrawerLayout!!.closeDrawer(GravityCompat.END)
        return true
    }

    /**
     * View Click Event
     */
    override fun onClick(v: View) {
        // cancel_Img only closes the drawer. home_img closes it, brings up MainActivity with
        // CLEAR_TOP removing any activities above it, finishes this one and replaces the default
        // animation with a fade.
        when (v.id) {
            R.id.cancel_Img -> {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
                return
            }
            R.id.home_img -> {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
                val intent = Intent(this@CloudRecordActivity, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                return
            }
        }
    }
}
