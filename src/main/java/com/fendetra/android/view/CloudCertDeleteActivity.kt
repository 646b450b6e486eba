/*
 * Hosts the cloud-certificate delete screen: a toolbar, an END-side navigation drawer and a
 * content area that initialize fills with a CloudCertDeleteFragment. onCreate inflates the layout
 * and sets the toolbar as the action bar. It stores the drawer in the inherited mDrawerLayout and
 * registers this activity as listener for the navigation view and the home and cancel images.
 * Every handler shares that drawer reference: back, the menu item, navigation items, the cancel
 * image and onStop close or toggle it before any other action.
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
import com.fendetra.android.view.fragment.CloudCertDeleteFragment
import com.google.android.material.navigation.NavigationView

@SuppressLint("Registered")
class CloudCertDeleteActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener,
    View.OnClickListener {

    /**
     * 초기화
     */
    override fun initialize() {
        val ft = supportFragmentManager.beginTransaction()
        ft.add(R.id.fragment_content, CloudCertDeleteFragment())
        // commitAllowingStateLoss lets the transaction run even after the activity's state has
        // been saved, but then the added fragment is not kept if the activity is restored from
        // that state.
        ft.commitAllowingStateLoss()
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
                // CLEAR_TOP brings back an existing MainActivity by closing the activities above
                // it, and finish() also removes this screen.
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
                finish()
                // Called after startActivity and finish so the fade animations replace the default
                // transition for this switch.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            R.id.cancel_Img -> mDrawerLayout!!.closeDrawer(GravityCompat.END)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cloud_cert_delete)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // The up arrow's clicks arrive as android.R.id.home in onOptionsItemSelected, which routes
        // them to onBackPressed.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Drawer Menu
        mDrawerLayout = findViewById(R.id.drawer_layout)
        findViewById<NavigationView>(R.id.nav_view)!!.setNavigationItemSelectedListener(this)

        findViewById<ImageView>(R.id.home_img)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.cancel_Img)!!.setOnClickListener(this)
    }

    override fun onBackPressed() {
        when {
            // Back closes an open drawer and leaves the screen only when the drawer is already
            // closed. The null check covers a press before mDrawerLayout is assigned.
            mDrawerLayout != null && mDrawerLayout!!.isDrawerOpen(GravityCompat.END) -> mDrawerLayout!!.closeDrawer(GravityCompat.END)
            else -> super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        mDrawerLayout!!.closeDrawer(GravityCompat.END)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId
        when (id) {
            R.id.action_menu -> {
                if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                    mDrawerLayout!!.closeDrawer(GravityCompat.END)
                } else {
                    mDrawerLayout!!.openDrawer(GravityCompat.END)
                }
                return true
            }
            // This branch does not return, so after onBackPressed the item still goes to super and
            // super's result is returned.
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * stop 된 경우
     */
    override fun onStop() {
        // Closing the drawer when the screen stops means it appears closed when the user comes
        // back.
        super.onStop()
        when {
            mDrawerLayout != null && mDrawerLayout!!.isDrawerOpen(GravityCompat.END) -> mDrawerLayout!!.closeDrawer(GravityCompat.END)
        }
    }
}
