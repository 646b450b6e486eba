/*
 * Shows the cloud-certificate detail screen: a layout of certificate-field TextViews inside a
 * frame with a toolbar and an END-side navigation drawer. onCreate inflates the layout, sets the
 * toolbar as action bar and stores the drawer in mDrawerLayout. Only then does it call initialize,
 * which wires the navigation view and both header images to this activity as listener. Back, the
 * menu item, navigation items, the cancel image and onStop all close or toggle that one drawer,
 * and the home image returns to MainActivity.
 */
package com.fendetra.android.view

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import com.fendetra.android.R
import com.google.android.material.navigation.NavigationView

@SuppressLint("Registered")
class CloudCertViewActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener,
    View.OnClickListener {

    /**
     * 초기화
     */
    override fun initialize() {
        // Expects onCreate to have already inflated the layout and set mDrawerLayout.
        // onNavigationItemSelected and onClick, registered here, dereference the drawer with !!
        // and throw if it is null.
        findViewById<NavigationView>(R.id.nav_view)!!.setNavigationItemSelectedListener(this)
        findViewById<ImageView>(R.id.home_img)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.cancel_Img)!!.setOnClickListener(this)
        val cert_user = findViewById<TextView>(R.id.cert_user)
        val cert_type = findViewById<TextView>(R.id.cert_type)
        val cert_version = findViewById<TextView>(R.id.cert_version)
        val cert_no = findViewById<TextView>(R.id.cert_no)
        val cert_agency = findViewById<TextView>(R.id.cert_agency)
        val cert_issue_date = findViewById<TextView>(R.id.cert_issue_date)
        val cert_expiration_date = findViewById<TextView>(R.id.cert_expiration_date)
        val cert_algorithm = findViewById<TextView>(R.id.cert_algorithm)
        val cert_issuer = findViewById<TextView>(R.id.cert_issuer)
        val cert_dn = findViewById<TextView>(R.id.cert_dn)
        val cert_validity = findViewById<TextView>(R.id.cert_validity)
    }

    override fun onBackPressed() {
        when {
            // An open drawer absorbs the back press by closing; only a closed or unassigned drawer
            // lets super finish the activity.
            mDrawerLayout != null && mDrawerLayout!!.isDrawerOpen(GravityCompat.END) -> mDrawerLayout!!.closeDrawer(GravityCompat.END)
            else -> super.onBackPressed()
        }
    }

    /**
     * 클릭
     * @param view - view
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.home_img -> {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
                val intent = Intent(this, MainActivity::class.java)
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
                finish()
                // Runs after startActivity and finish so the fade in and fade out pair replaces
                // the default transition.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            R.id.cancel_Img -> mDrawerLayout!!.closeDrawer(GravityCompat.END)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cloud_cert_view)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // Enables the up arrow, whose android.R.id.home click onOptionsItemSelected sends to
        // onBackPressed.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Drawer Menu
        mDrawerLayout = findViewById(R.id.drawer_layout)
        // Comes after setContentView and the drawer assignment, so the views initialize looks up
        // exist and mDrawerLayout is set before any listener can fire.
        initialize()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        mDrawerLayout!!.closeDrawer(GravityCompat.END)
        // Any item only closes the drawer; returning true reports the selection as handled.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId
        when (id) {
            R.id.action_menu -> {
                // The menu item toggles the drawer: open closes it, closed opens it. Returning
                // true keeps super from also handling the item.
                if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                    mDrawerLayout!!.closeDrawer(GravityCompat.END)
                } else {
                    mDrawerLayout!!.openDrawer(GravityCompat.END)
                }
                return true
            }
            // Without a return, the home item reaches super.onOptionsItemSelected after
            // onBackPressed, and super's result is returned.
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * stop 된 경우
     */
    override fun onStop() {
        // The drawer is closed on stop so it is not left open when the screen is shown again.
        super.onStop()
        when {
            mDrawerLayout != null && mDrawerLayout!!.isDrawerOpen(GravityCompat.END) -> mDrawerLayout!!.closeDrawer(GravityCompat.END)
        }
    }
}
