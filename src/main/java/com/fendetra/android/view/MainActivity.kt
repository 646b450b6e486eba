/*
 * Hosts the home screen: a toolbar with an end-side drawer, three menu tiles that open other
 * screens, a notice link, an ad view and an auto-scrolling banner pager. Banner images come from a
 * folder under the app's files directory, whose path is built from a saved ad name. loadBanners
 * feeds that folder to the pager and dot indicator, or shows bundled default images when the
 * folder cannot be listed. The page-change listener stores the current page in mMainViewPosition,
 * which the banner click handler uses to pick the matching FendetraSign.getMainBannerList() entry.
 * Auto-scroll restarts in onResume and stops in onStop.
 */
package com.fendetra.android.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.viewpager.widget.ViewPager

import coil.api.load

import com.fendetra.android.R
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.view.adapter.ViewPagerAdapter
import com.fendetra.android.view.custom.CircleAnimIndicator
import com.google.android.material.navigation.NavigationView

import java.io.File

import com.fendetra.android.view.custom.AutoScrollViewPager

/**
 * Serves as its own drawer-item listener and as the click listener for the home, cancel and
 * menu-tile views, dispatching by view id in onClick.
 */
class MainActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private lateinit var bannerPager: AutoScrollViewPager
    private lateinit var noticeView : TextView
    private lateinit var homeImage  : ImageView
    private lateinit var cancelImage  : ImageView
    private lateinit var certMenuLayout: LinearLayout
    private lateinit var bioMenuLayout: LinearLayout
    private lateinit var cloudMenuLayout: LinearLayout
    private lateinit var indicator: CircleAnimIndicator

    /**
     * Auto-scroll period in milliseconds; both loadBanners and onResume raise any value at or
     * below 3000 to 3000, so 5000 is used as is while 0 becomes 3000.
     */
    private var interval = 0
    /**
     * Keeps the shared page position and the indicator dot in step with the pager; the scroll
     * callbacks are left empty.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int,
                                    positionOffset: Float,
                                    positionOffsetPixels: Int
        ) {
        }
        override fun onPageSelected(position: Int) {
            // bannerClickListener reads this to index mainBannerList, so a click acts on the page
            // selected last.
            mMainViewPosition = position
            indicator.selectDot(position)
        }
        override fun onPageScrollStateChanged(stateInt: Int) {
        }
    }
    /**
     * Builds one dot per banner file, so the dot count matches the number of files handed to the
     * pager; the indicator view must already be bound.
     */
    private fun setupIndicator(mFiles : Array<File>) {
        indicator.setItemMargin(15) // gap between dots
        indicator.setAnimDuration(2000) // indicator anim duration
        indicator.createDotPanel(mFiles.size, R.drawable.btn_main_img_off, R.drawable.btn_mainimg_on)
    }

    /**
     * Opens the notice board page through an ACTION_VIEW intent with a fade transition.
     */
    private val noticeClickListener = View.OnClickListener {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://board.signvendor.example/news/m/lastFourList"))
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Resolves the banner folder the same way loadBanners does, and does nothing if the folder
     * cannot be listed or no banner data is loaded.
     */
    private val bannerClickListener = View.OnClickListener {
        val adName = FendetraSign.getSharedPreferenceData(this, "adInfo", resources.getString(R.string.label_unisign_main_ad_name))
        val mFiles = File(filesDir.absolutePath + "/fendetra/${adName}/${resources.getString(R.string.label_unisign_main_ad_name)}/").listFiles()
        val bannerList = FendetraSign.getMainBannerList()
        val intent = Intent(Intent.ACTION_VIEW)

        if(mFiles != null && bannerList.isNotEmpty()) {
            try {
                // The list entry at the current page supplies the link; an index past the end of
                // the list lands in the catch block and the click is dropped.
                val linkUrl = bannerList[mMainViewPosition].linkUrl
                if(!linkUrl.isNullOrEmpty()) {
                    // Store links are not opened directly: a dialog asks first. Its confirm button
                    // dismisses the dialog and passes the link to doMarketLink, while its cancel
                    // button only dismisses it.
                    if(linkUrl.contains("play.google.com")){
                        alertLongTextDialogShow(this@MainActivity, R.string.label_unisign_notification, "- 클라우드사인 앱으로 이동",resources.getString(R.string.message_question_move_to_cloudsign_market), View.OnClickListener {
                            mPopupDlg?.dismiss()
                            doMarketLink(linkUrl)
                        },  View.OnClickListener {
                            mPopupDlg?.dismiss()
                        })
                    } else {
                        // Other links log an analytics event named after the banner's tag, then
                        // open in a new task through an ACTION_VIEW intent.
                        FendetraSign.sendEventFirebaseAnalytics(bannerList[mMainViewPosition].tag.toString(), "main_${bannerList[mMainViewPosition].tag}")
                        if(linkUrl.isNullOrEmpty().not()) {
                            val uri = Uri.parse(linkUrl)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.data = uri
                            startActivity(intent)
                        }

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Reads the saved ad name, defaulting to the ad-name label, and lists
     * filesDir/fendetra/<adName>/<label>/; listFiles returns null when that path is missing or
     * not a readable directory.
     */
    private fun loadBanners() {
        val bannerList = FendetraSign.getMainBannerList()
        val adName = FendetraSign.getSharedPreferenceData(this, "adInfo", resources.getString(R.string.label_unisign_main_ad_name))
        val mFiles = File(filesDir.absolutePath + "/fendetra/${adName}/${resources.getString(R.string.label_unisign_main_ad_name)}/").listFiles()

        // An existing but empty folder still takes this branch and gets an indicator with zero
        // dots.
        if(mFiles != null) {
            val bannerAdapter = ViewPagerAdapter(this, mFiles, bannerClickListener)
            bannerPager.adapter = bannerAdapter
            bannerPager.addOnPageChangeListener(pageChangeListener)
            // The same click handler is set on the adapter and on the pager itself, so both routes
            // resolve the link from mMainViewPosition.
            bannerPager.setOnClickListener(bannerClickListener)
            interval = FendetraSign.mainADRunTime
            if(interval > 3000) {
                bannerPager.setInterval(interval.toLong())
            } else {
                bannerPager.setInterval(3000L)
            }
            bannerPager.startAutoScroll(1000)

            setupIndicator(mFiles)

        } else {
            // This fallback runs when no folder listing exists: it shows the bundled default
            // images instead of the banners.
            val infoImage = findViewById<ImageView>(R.id.view_image)!!
            val bgImage = findViewById<ImageView>(R.id.view_bgimage)!!

            infoImage.visibility = View.VISIBLE
            bgImage.visibility = View.VISIBLE
            // The Coil image loads are skipped once the activity is finishing.
            if (!isFinishing) {
                infoImage.load(R.drawable.default_main)
            }

            if (!isFinishing) {
                bgImage.load(R.drawable.default_bg)
            }

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // mDrawerLayout must be set before initialize runs, because the click and menu handlers it
        // wires up dereference it with non-null assertions.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The non-null assertion holds because setSupportActionBar has just installed the toolbar
        // as the action bar.
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        mDrawerLayout = findViewById(R.id.drawer_layout)

        initialize()
    }

    /**
     * Binds views and listeners, then calls loadBanners last, because it uses bannerPager and
     * indicator, which must already be bound.
     */
    override fun initialize() {
        val navigationView = findViewById<NavigationView>(R.id.nav_view)!!
        navigationView.setNavigationItemSelectedListener(this)
        homeImage = findViewById(R.id.home_img)!!
        homeImage.setOnClickListener(this)
        cancelImage = findViewById(R.id.cancel_Img)!!
        cancelImage.setOnClickListener(this)

        certMenuLayout = findViewById(R.id.main_btn_cert_menu)!!
        certMenuLayout.setOnClickListener(this)
        bioMenuLayout = findViewById(R.id.main_btn_bio_menu)!!
        bioMenuLayout.setOnClickListener(this)
        cloudMenuLayout = findViewById(R.id.main_btn_cloud_menu)!!
        cloudMenuLayout.setOnClickListener(this)

        bannerPager = findViewById(R.id.viewPager)!!
        indicator = findViewById(R.id.circleAnimIndicator)!!
        noticeView = findViewById(R.id.tvNotice)!!
        noticeView.setOnClickListener(noticeClickListener)
        // mAdView and mAdViewClickLister are not declared in this class; they are assigned and
        // wired here.
        mAdView = findViewById(R.id.ad_view)
        mAdView!!.setOnClickListener(mAdViewClickLister)

        loadBanners()
    }

    /**
     * Every drawer item only closes the drawer; returning true marks the item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        mDrawerLayout!!.closeDrawer(GravityCompat.END)
        return true
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The menu action toggles the end-side drawer and consumes the event; other items go to
        // the default handling.
        if (id == R.id.action_menu) {
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            } else {
                mDrawerLayout!!.openDrawer(GravityCompat.END)
            }
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Each menu tile switches its background to the on drawable, then opens its screen with a fade
     * transition. SINGLE_TOP with CLEAR_TOP reuses an existing instance in the back stack and
     * removes the screens above it.
     */
    override fun onClick(v: View) {
        val intent: Intent
        when (v.id) {
            R.id.home_img -> mDrawerLayout!!.closeDrawer(GravityCompat.END)
            R.id.cancel_Img -> mDrawerLayout!!.closeDrawer(GravityCompat.END)

            R.id.main_btn_cert_menu -> {
                v.setBackgroundResource(R.drawable.btn_mainimg_on)
                intent = Intent(this, CertMenuActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            R.id.main_btn_bio_menu -> {
                v.setBackgroundResource(R.drawable.btn_mainimg_on)
                intent = Intent(this, BioMenuActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            R.id.main_btn_cloud_menu -> {
                v.setBackgroundResource(R.drawable.btn_mainimg_on)
                intent = Intent(this, CloudGuideActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }

        }
    }

    /**
     * Back first closes an open drawer; only when the drawer is closed does it leave the activity.
     */
    override fun onBackPressed() {
        if(mDrawerLayout!!.isDrawerOpen(GravityCompat.END)){
            mDrawerLayout!!.closeDrawer(GravityCompat.END)
        } else {
            super.onBackPressed()
        }

    }

    /**
     * Restarts auto-scroll with the same 3000 ms floor as loadBanners; on first launch this
     * repeats the start already made during initialize.
     */
    override fun onResume() {
        super.onResume()
        if(interval > 3000) {
            bannerPager.setInterval(interval.toLong())
        } else {
            bannerPager.setInterval(3000L)
        }
        bannerPager.startAutoScroll(1000)
    }

    /**
     * Stops auto-scroll whenever the screen is no longer visible, pairing with the restart in
     * onResume.
     */
    override fun onStop() {
        super.onStop()
        bannerPager.stopAutoScroll()
    }
}
