/*
 * Displays the app version, the toolkit version, a fixed FIDO version label and a hex SHA-1 of the
 * device's unique information, on a screen with a toolbar and an end-side navigation drawer.
 * onCreate inflates the layout, sets mDrawerLayout and then calls initialize. initialize finds the
 * views, registers this activity as click and drawer listener, and fills in the texts. The
 * drawer's home and cancel images are handled in onClick. Back and the up arrow close an open
 * drawer before doing the inherited back action.
 */
package com.fendetra.android.view

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat

import com.fendetra.android.R
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.util.Util
import com.fendetra.exception.USToolkitException
import com.google.android.material.navigation.NavigationView

class VersionInfoActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    //region Field Definition
    private var versionText: TextView? = null
    /**
     * These views are assigned in initialize, and the later !! uses depend on initialize having
     * run first.
     */
    private var toolkitVersionText: TextView? = null
    private var fidoVersionText: TextView? = null
    private var certNumberText: TextView? = null
    private var homeImage: ImageView? = null
    private var cancelImage: ImageView? = null
    /**
     * Filled in initialize only so its versionName can be read.
     */
    private var packageInfo: PackageInfo? = null
    //endregion

    override fun initialize() {
        // Drawer item taps go to onNavigationItemSelected, which only closes the drawer.
        findViewById<NavigationView>(R.id.nav_view)!!.setNavigationItemSelectedListener(this)

        //region Buttons
        findViewById<ImageView>(R.id.home_img)!!.apply {
           // apply returns the view itself, so setOnClickListener(this) sends its taps to onClick.
           homeImage = this
        }.setOnClickListener(this)

        findViewById<ImageView>(R.id.cancel_Img)!!.apply {
            cancelImage = this
        }.setOnClickListener(this)
        //endregion

        mAdView = findViewById(R.id.ad_view)
        // The !! requires the layout to contain ad_view; taps go to the shared mAdViewClickLister.
        mAdView!!.setOnClickListener(mAdViewClickLister)

        //region TextViews
        versionText = findViewById(R.id.current_version)
        toolkitVersionText = findViewById(R.id.current_toolkit_version)
        fidoVersionText = findViewById(R.id.current_fido_version)
        certNumberText = findViewById(R.id.cert_number)
         //endregion

        try {
            packageInfo = this.packageManager.getPackageInfo(packageName, 0)
            versionText!!.text = "v${packageInfo!!.versionName!!.substring(0,7)}"
            toolkitVersionText!!.text = "v${CertToolkitMgr.getVersion()}"
            // Fixed label, not read from any library.
            fidoVersionText!!.text = "v1.2.2"

            var bio = Util.getUniqueInformation(this)
            // The hash is computed only when the toolkit instance exists and the unique
            // information is non-blank; otherwise cert_number keeps the text from the layout.
            if (CertToolkitMgr.getInstance()!=null && bio !=null && bio.trim().isNotEmpty()) {
                // Hashes the UTF-8 bytes of bio with SHA-1 and converts the digest to a hex
                // string, which is shown only if it is non-empty.
                val certSha1 = CertToolkitMgr.getInstance().cryptGenerateHASH(bio.toByteArray(), "SHA-1")
                val certSha1_hex = CertToolkitMgr.getInstance().utilBinToHexString(certSha1)
                if (certSha1_hex!=null && certSha1_hex.isNotEmpty()) { certNumberText!!.text = certSha1_hex }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: USToolkitException) {
            e.printStackTrace()
        }

    }

    override fun onBackPressed() {
        if (mDrawerLayout != null)
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
                return
            }

        // With the drawer closed, Back goes to BasisActivity's back handling.
        super.onBackPressed()
    }

    override fun onClick(view: View) {

        when (view.id) {
            R.id.cancel_Img ->
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            R.id.home_img -> {
                // home_img closes the drawer, brings up MainActivity with CLEAR_TOP and
                // REORDER_TO_FRONT, and then finishes this screen.
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
                val intent = Intent(this, MainActivity::class.java)
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
                finish()

                // Called after startActivity and finish, so the fades replace the default
                // animation for this switch.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_version_info)
        val toolbar = findViewById<Toolbar>(R.id.toolbar).apply {
            setSupportActionBar(this)
        }

        toolbar.run {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        mDrawerLayout = findViewById(R.id.drawer_layout)

        initialize()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_menu) {
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            } else {
                mDrawerLayout!!.openDrawer(GravityCompat.END)
            }
            return true
        } else if (id == android.R.id.home) {
            // The up arrow reuses onBackPressed, so it also closes an open drawer first, and then
            // still falls through to super.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Every drawer item only closes the drawer; true keeps the item shown as selected.
        mDrawerLayout!!.closeDrawer(GravityCompat.END)
        return true
    }
}
