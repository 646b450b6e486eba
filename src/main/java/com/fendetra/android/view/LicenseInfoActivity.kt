/*
 * Shows the open-source license notices for the libraries in use as scrolling text, under a
 * toolbar with a navigation drawer that slides in from the end edge. onCreate inflates the layout,
 * sets the toolbar, stores the drawer in the inherited mDrawerLayout and only then calls
 * initialize, which wires the click listeners and fills the text. The drawer is opened only from
 * the menu action, and it is closed by back, by any drawer item, by the cancel image and when the
 * activity stops. The home image returns to MainActivity and finishes this screen.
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
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.fendetra.android.R
import com.google.android.material.navigation.NavigationView

class LicenseInfoActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private var homeImageView: ImageView? = null
    private var cancelImageView: ImageView? = null
    /**
     * The text is shown exactly as written. Each entry is a name line, a link line and notice
     * lines, and it ends in a blank line, so a new entry must keep the trailing "\n\n".
     */
    private val openSourceText: String = "- GSon\n"+
            "https://github.com/google/gson\n"+
            "Copyright 2008 Google Inc.\n"+
            "License Apache 2.0 license.\n\n"+
            "- OkHttp\n"+
            "https://github.com/square/okhttp\n"+
            "License Apache 2.0 license.\n\n"+
            "- Coil\n"+
            "https://github.com/coil-kt/coil\n"+
            "Copyright 2020 Coil Contributors\n"+
            "All rights reserved.\n\n"+
            "- AutoFitTextView\n"+
            "https://github.com/grantland/android-autofittextview\n"+
            "Copyright 2014 Grantland Chew\n"+
            "All rights reserved.\n\n"

    /**
     * Runs after setContentView, because every lookup here needs the inflated layout. A cast
     * throws if an id is missing.
     */
    override fun initialize() {
        (findViewById<View>(R.id.nav_view) as NavigationView).setNavigationItemSelectedListener(this)

        homeImageView = findViewById<View>(R.id.home_img) as ImageView
        homeImageView!!.setOnClickListener(this)

        cancelImageView = findViewById<View>(R.id.cancel_Img) as ImageView
        cancelImageView!!.setOnClickListener(this)

        // The nullable cast is followed by !!, so a missing ad view still fails here.
        mAdView = findViewById<View>(R.id.ad_view) as ImageView?
        mAdView!!.setOnClickListener(mAdViewClickLister)

        val textView = findViewById<TextView>(R.id.guide_info_view)!!
        // Lets the TextView scroll its own content, so long text stays reachable without a
        // ScrollView.
        textView.movementMethod = ScrollingMovementMethod()
        textView.text = openSourceText
    }

    /**
     * An open drawer consumes the back press and is closed. Normal back handling runs only when no
     * drawer is open or none was found.
     */
    override fun onBackPressed() {
        if (mDrawerLayout != null) {
            if (mDrawerLayout!!.isDrawerOpen(Gravity.END)) {
                mDrawerLayout!!.closeDrawer(Gravity.END)
                return
            }
        }
        super.onBackPressed()
    }

    override fun onClick(view: View) {
        // Both branches rely on onCreate having set mDrawerLayout before any click arrives.
        when (view.id) {
            R.id.cancel_Img -> {
                mDrawerLayout!!.closeDrawer(Gravity.END)
            }
            R.id.home_img -> {
                mDrawerLayout!!.closeDrawer(Gravity.END)
                val mainIntent = Intent(this, MainActivity::class.java)
                // If a MainActivity already exists in the task, the activities above it are
                // cleared, so no duplicate stacks on top of this screen.
                mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(mainIntent)
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_source_guide)
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar?)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Assigned before initialize so every handler in this class can reach the drawer.
        mDrawerLayout = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        initialize()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Every drawer item only closes the drawer. Returning true marks the item as handled.
        mDrawerLayout!!.closeDrawer(Gravity.END)
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_menu) {
            if (mDrawerLayout!!.isDrawerOpen(Gravity.END)) {
                mDrawerLayout!!.closeDrawer(Gravity.END)
            } else {
                mDrawerLayout!!.openDrawer(Gravity.END)
            }
            return true
        } else if (id == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        // Closing the drawer here means the screen never comes back with the drawer still open.
        super.onStop()
        if (mDrawerLayout != null) {
            if (mDrawerLayout!!.isDrawerOpen(Gravity.END)) {
                mDrawerLayout!!.closeDrawer(Gravity.END)
            }
        }
    }
}
