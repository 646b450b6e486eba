/*
 * Hosts the cloud-certificate register screen and, in onResume, chooses which fragment fills
 * fragment_content from isUsedCertMode. onCreate inflates the layout and installs the toolbar,
 * then calls initialize, which stores the drawer and attaches this activity as listener to the
 * navigation view and the two header images. All handlers share mDrawerLayout from BasisActivity
 * and open the drawer from the END edge. Back, the menu item, navigation items and onStop close or
 * toggle it first, and the home image returns to MainActivity.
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
import com.fendetra.android.view.fragment.CertListFragment
import com.fendetra.android.view.fragment.CloudCertUsedFragment
import com.google.android.material.navigation.NavigationView

@SuppressLint("Registered")
class CloudCertRegisterActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener,
    View.OnClickListener {

    /**
     * 초기화
     */
    override fun initialize() {
        // Drawer Menu
        mDrawerLayout = findViewById(R.id.drawer_layout)
        // These lookups only succeed once setContentView has inflated
        // activity_cloud_cert_register, which is why onCreate calls initialize after it.
        findViewById<NavigationView>(R.id.nav_view)!!.setNavigationItemSelectedListener(this)
        findViewById<ImageView>(R.id.home_img)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.cancel_Img)!!.setOnClickListener(this)
    }

    override fun onBackPressed() {
        when {
            // With the drawer open, back only closes it; with it closed or not yet assigned, the
            // normal back handling finishes the activity.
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
                // CLEAR_TOP returns to an existing MainActivity by closing the activities above
                // it, and the finish() that follows drops this screen as well.
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
                finish()
                // Placed after startActivity and finish so the fade pair replaces the default
                // animation for this transition.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            R.id.cancel_Img -> mDrawerLayout!!.closeDrawer(GravityCompat.END)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cloud_cert_register)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Must follow setContentView and setSupportActionBar. Otherwise findViewById finds no
        // views and the listener registrations inside initialize fail.
        initialize()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Every navigation item is handled alike: the drawer closes and true marks the selection as
     * consumed, with no item-specific action.
     */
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
            // No return here, so after onBackPressed runs the call continues to
            // super.onOptionsItemSelected and returns its result.
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Resume
     */
    override fun onResume() {
        // Only a resume that finds fragment_content empty adds a fragment; a later resume keeps the
        // one already there, such as the list that the register button swapped in.
        super.onResume()

        val fragmentManager = supportFragmentManager
        if (fragmentManager.findFragmentById(R.id.fragment_content) != null) return
        val transaction = fragmentManager.beginTransaction()

        when {
            // The isUsedCertMode getter returns true, so this branch always adds
            // CloudCertUsedFragment and the CertListFragment branch is not reached.
            isUsedCertMode -> {
                transaction.add(R.id.fragment_content, CloudCertUsedFragment())
                // commitAllowingStateLoss avoids an exception if state was already saved; the cost
                // is that the fragment change is not recorded in that saved state.
                transaction.commitAllowingStateLoss()
            }
            else -> {
                transaction.add(R.id.fragment_content, CertListFragment())
                transaction.commitAllowingStateLoss()
            }
        }
    }

    /**
     * stop 된 경우
     */
    override fun onStop() {
        // Closing the drawer on stop means the screen reappears with the drawer shut after the
        // user returns.
        super.onStop()
        when {
            mDrawerLayout != null && mDrawerLayout!!.isDrawerOpen(GravityCompat.END) -> mDrawerLayout!!.closeDrawer(GravityCompat.END)
        }
    }

    /**
     * 사용중 모드인지
     */
    private val isUsedCertMode: Boolean
        get() = true
}
