/*
 * Hosts a single CloudInfoCheckFragment inside a screen with a toolbar and an end-side navigation
 * drawer. onCreate attaches this activity as the listener for the toolbar, the drawer and the
 * drawer's home and cancel icons, then calls initialize() to add the fragment. Every back, up,
 * menu and icon action closes the drawer held in mDrawerLayout, which this class assigns but does
 * not declare.
 */
package com.fendetra.android.view

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import com.fendetra.android.R
import com.fendetra.android.view.fragment.CloudInfoCheckFragment
import com.google.android.material.navigation.NavigationView

@SuppressLint("Registered")
class CloudLeaveActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Adds the fragment into R.id.fragment_content. commitAllowingStateLoss does not throw if the
     * state has already been saved, but the change may then be lost when the state is restored.
     */
    override fun initialize() {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        transaction.add(R.id.fragment_content, CloudInfoCheckFragment())
        transaction.commitAllowingStateLoss()
    }

    /**
     * Back closes an open end drawer first, so only a second press leaves the screen.
     */
    override fun onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout!!.closeDrawer(GravityCompat.END)
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.cancel_Img -> {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            }

            R.id.home_img -> {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)

                // With CLEAR_TOP, an existing MainActivity in the task comes forward and the
                // activities above it are removed; finish() then drops this screen as well.
                val in1 = Intent(this@CloudLeaveActivity, MainActivity::class.java)
                in1.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(in1)
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_leave)

        var toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Must be assigned before initialize() runs or any listener fires, since every drawer path
        // dereferences it with !!.
        mDrawerLayout = findViewById(R.id.drawer_layout)
        var navigationView = findViewById<NavigationView>(R.id.nav_view)!!
        navigationView.setNavigationItemSelectedListener(this)

        var homeBtn = findViewById<ImageView>(R.id.home_img)!!
        homeBtn.setOnClickListener(this)

        var cancelBtn = findViewById<ImageView>(R.id.cancel_Img)!!
        cancelBtn.setOnClickListener(this)

        if (savedInstanceState == null) {
            initialize()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Every drawer item only closes the drawer, and returning true reports the selection as
     * handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        mDrawerLayout!!.closeDrawer(GravityCompat.END)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // action_menu toggles the end drawer. The home entry is the up arrow enabled in onCreate;
        // it goes through onBackPressed, so an open drawer is closed before the screen is left.
        when (item.itemId) {
            R.id.action_menu -> {
                if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                    mDrawerLayout!!.closeDrawer(GravityCompat.END)
                } else {
                    mDrawerLayout!!.openDrawer(GravityCompat.END)
                }
                return true
            }
            android.R.id.home -> onBackPressed()
            else -> return super.onOptionsItemSelected(item)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Closing the drawer on stop means the screen is shown with the drawer closed when the user
     * returns.
     */
    override fun onStop() {
        super.onStop()
        if (mDrawerLayout != null && mDrawerLayout!!.isDrawerOpen(GravityCompat.END) ) {
            mDrawerLayout!!.closeDrawer(GravityCompat.END)
        }
    }

}
