/*
 * Hosts one of two certificate fragments on a screen with a right-hand (END) navigation drawer,
 * picking the fragment from the "value" string extra of the launching intent. onCreate inflates
 * the layout, sets up the toolbar and stores the drawer in the inherited mDrawerLayout before
 * calling initialize, which wires the listeners and adds the fragment. The drawer handlers all
 * depend on that order because they dereference mDrawerLayout with !!. Back, the toolbar menu item
 * and the up arrow each close or toggle the drawer first. When the activity stops, it closes the
 * drawer and finishes itself if the shared MsgManager holds a request code of -1.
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
import com.fendetra.android.view.fragment.CertPassChangeFragment
import com.fendetra.android.view.fragment.CertUserCheckFragment
import com.google.android.material.navigation.NavigationView

/*
    기본 템플릿 TAB 화면
 */
class CertDefaultTabActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Drawer icon that leads back to MainActivity when clicked.
     */
    private var homeImage: ImageView? = null
    private var cancelImage: ImageView? = null
    /**
     * Read once in initialize; it is null when the extra is absent, which selects the user-check
     * fragment.
     */
    private var tabValue: String? = null

    /**
     * Called from onCreate after setContentView and after mDrawerLayout is set, so these lookups
     * resolve against activity_cert_default_tab; a missing id would make the !! calls throw.
     */
    override fun initialize() {
        val navigationView = findViewById<NavigationView>(R.id.nav_view)!!
        navigationView.setNavigationItemSelectedListener(this)

        homeImage = findViewById(R.id.home_img)
        homeImage!!.setOnClickListener(this)

        cancelImage = findViewById(R.id.cancel_Img)
        cancelImage!!.setOnClickListener(this)

        mAdView = findViewById(R.id.ad_view)
        mAdView!!.setOnClickListener(mAdViewClickLister)

        // For example "cert_pass_change" adds CertPassChangeFragment, while any other value,
        // including null, adds CertUserCheckFragment.
        tabValue = intent.getStringExtra("value")
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        if (fm.findFragmentById(R.id.fragment_content) != null) {
            // A fragment restored with the saved state already fills the container.
        } else if (tabValue == "cert_pass_change") {
            transaction.add(R.id.fragment_content, CertPassChangeFragment())
        } else {
            transaction.add(R.id.fragment_content, CertUserCheckFragment())
        }

        // commitAllowingStateLoss commits even after the state has been saved, where a plain
        // commit would throw.
        transaction.commitAllowingStateLoss()
    }

    /**
     * An open drawer consumes the back press; only a closed or absent drawer lets the activity go
     * back.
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

    /**
     * Both ids are icons inside the drawer and rely on mDrawerLayout having been set in onCreate.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.cancel_Img -> mDrawerLayout!!.closeDrawer(GravityCompat.END)
            R.id.home_img -> {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)

                val intent = Intent(this, MainActivity::class.java)
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
                // This screen finishes after MainActivity starts, and the fade pair replaces the
                // default transition.
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cert_default_tab)

        setSupportActionBar(findViewById(R.id.toolbar))
        // The title is hidden and the up arrow shown; the arrow arrives as android.R.id.home in
        // onOptionsItemSelected.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Must be set before initialize and before any back, menu or click handler dereferences
        // it.
        mDrawerLayout = findViewById(R.id.drawer_layout)

        initialize()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Every drawer item only closes the drawer; returning true marks the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        mDrawerLayout!!.closeDrawer(GravityCompat.END)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId


        // Toggles the drawer, so an open drawer closes and a closed one opens, and returning true
        // consumes the click.
        if (id == R.id.action_menu) {

            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            } else {
                mDrawerLayout!!.openDrawer(GravityCompat.END)
            }

            return true
        } else if (id == android.R.id.home) {
            // The up arrow behaves like back, so an open drawer is closed first.
            onBackPressed()
        }


        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()

        if (mDrawerLayout != null) {
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            }
        }

        // 요청 코드가 설정되어 있지 않은 경우(-1) Activity 종료처리.
        if (MsgManager.getInstance().mRequestCode == -1) {
            // The singleton's mRequestCode is checked at every stop, and the activity finishes
            // only when it equals -1.
            finish()
        }
    }

}
