package com.fendetra.android.view

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.fendetra.android.R
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.core.Cert
import com.fendetra.android.core.CertListMgr
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.view.fragment.CertDetailFragment
import com.fendetra.android.view.fragment.CertManageFragment
import com.fendetra.android.view.fragment.CertPathFragment
import com.fendetra.exception.InitializeException
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout

/**
 * 인증서 관리(상세) 화면
 *
 */
class CertManageTabActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener{

    /**
     * The [androidx.viewpager.widget.PagerAdapter] that will provide
     * fragments for each of the sections. We use a
     * [FragmentPagerAdapter] derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * [androidx.fragment.app.FragmentStatePagerAdapter].
     */
    private var pagerAdapter: SectionsPagerAdapter? = null

    /**
     * The [ViewPager] that will host the section contents.
     */
    private var viewPager: ViewPager? = null
    private var homeImg: ImageView? = null
    private var cancelImg: ImageView? = null

    /*
     *Location of the selected certificate in the list : selectedPosition
     */
    private var selectedPosition: Int = 0

    /**
     * User's certificate selected in the list
     */
    private var userCert: Cert? = null

    /**
     * Page initialization / Component initialization / Listener setting
     */
    override fun initialize() {
        // Navigation 설정
        val navigationView = findViewById<NavigationView>(R.id.nav_view)!!
        navigationView.setNavigationItemSelectedListener(this)
        homeImg = findViewById(R.id.home_img)
        homeImg!!.setOnClickListener(this)
        cancelImg = findViewById(R.id.cancel_Img)
        cancelImg!!.setOnClickListener(this)
        mAdView =  findViewById(R.id.ad_view)
        mAdView!!.setOnClickListener(mAdViewClickLister)

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        val manager = supportFragmentManager
        pagerAdapter = SectionsPagerAdapter(manager)

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.container)
        viewPager!!.adapter = pagerAdapter

        try {
            CertToolkitMgr.SetAppInfo(this,FendetraSign.getUniSignKey())
            // Get the location of the certificate.
            if (intent != null) {
                selectedPosition = intent.getIntExtra("position", 0)
            }
            userCert = CertListMgr.getInstance().getUserCert(selectedPosition)
        } catch (e: InitializeException) {
            e.printStackTrace()
        } catch (e: ArrayIndexOutOfBoundsException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val tabLayout = findViewById<TabLayout>(R.id.tabs)!!
        tabLayout.setupWithViewPager(viewPager)
    }

    /**
     * Click event handling of the returned back button
     */
    override fun onBackPressed() {
        if (mDrawerLayout != null)
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
                return
            }
        super.onBackPressed()
    }

    /**
     * Closes the button click of the right navigation control and responds to the home button click
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.cancel_Img -> mDrawerLayout!!.closeDrawer(GravityCompat.END)
            R.id.home_img -> {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cert_manage_tab)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        mDrawerLayout = findViewById(R.id.drawer_layout)

        initialize()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {


        mDrawerLayout!!.closeDrawer(GravityCompat.END)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_menu) {
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            } else {
                mDrawerLayout!!.openDrawer(GravityCompat.END)
            }
            return true
        } else if (id == android.R.id.home) {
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
    }

    /**
     * A [FragmentPagerAdapter] that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // getItem is called to instantiate the fragment for the given page.
            when (position) {
                0 -> return CertManageFragment.newInstance()
                1 -> return CertDetailFragment.newInstance()
                2 -> return CertPathFragment.newInstance()
            }
            return CertManageFragment.newInstance()
        }

        override fun getCount(): Int {
            // Show 3 total pages.
            return 3
        }

        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> return "일반"
                1 -> return "자세히"
                2 -> return "인증경로"
            }
            return null
        }
    }

}
