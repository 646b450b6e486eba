/*
 * Hosts a screen with a toolbar, a navigation drawer on the END edge and a fragment container that
 * receives a CloudInfoCheckFragment at startup. onCreate wires the toolbar, drawer, navigation
 * view and the home and cancel images to this activity as their listener, then calls initialize to
 * add the fragment. The drawer is held in the inherited mDrawerLayout. Back, menu, navigation and
 * stop events all close an open drawer before doing anything else.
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
class CloudChangeActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Uses commitAllowingStateLoss, so the transaction is not rejected if state was already saved.
     * It adds rather than replaces, and skips the add when R.id.fragment_content already holds a
     * fragment, such as one restored after recreation.
     */
    override fun initialize() {
        val fragmentManager = supportFragmentManager
        if (fragmentManager.findFragmentById(R.id.fragment_content) != null) return
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.fragment_content, CloudInfoCheckFragment())
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * With the drawer open, the first back press only closes it. The activity is left only when
     * the drawer is shut or was never found.
     */
    override fun onBackPressed() {
        if(mDrawerLayout != null) {
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
                return
            }
        }
        super.onBackPressed()
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.home_img->{
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
                val intent_main = Intent(this, MainActivity::class.java)
                // CLEAR_TOP with REORDER_TO_FRONT brings an existing MainActivity forward instead
                // of stacking a new one. The finish below removes this screen, so back does not
                // return here.
                intent_main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(intent_main)
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            R.id.cancel_Img->{
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_change)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Must be assigned before any listener can fire, since the click and menu handlers
        // dereference it with !!.
        mDrawerLayout = findViewById(R.id.drawer_layout)
        val mNavigationView = findViewById<NavigationView>(R.id.nav_view)!!
        mNavigationView.setNavigationItemSelectedListener(this)
        val mHomeImg = findViewById<ImageView>(R.id.home_img)!!
        mHomeImg.setOnClickListener(this)
        val mCancelImg = findViewById<ImageView>(R.id.cancel_Img)!!
        mCancelImg.setOnClickListener(this)
        initialize()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        mDrawerLayout!!.closeDrawer(GravityCompat.END)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The action menu item toggles the drawer open or shut and consumes the event. The
        // toolbar's up arrow goes through onBackPressed, so it closes an open drawer first and
        // then still falls through to super.
        if (id == R.id.action_menu) {
            if(mDrawerLayout!!.isDrawerOpen(GravityCompat.END)){
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            }else{
                mDrawerLayout!!.openDrawer(GravityCompat.END)
            }
            return true
        }
        if (id == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Closes an open drawer when the screen stops, so it comes back shut when the user returns.
     */
    override fun onStop() {
        super.onStop()
        if(mDrawerLayout != null) {
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            }
        }
    }


}
