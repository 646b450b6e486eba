/*
 * Shows social media links for the app. Two cards open pages whose URLs come from string
 * resources, and the header buttons return to MainActivity or close the drawer. onCreate sets the
 * layout, toolbar and mDrawerLayout before calling initialize. initialize registers this activity
 * as click listener for every header button and card, so onClick dispatches purely by view id. The
 * toolbar menu item opens the end-side drawer. Any navigation item, the cancel button or Back
 * closes it.
 */
package com.fendetra.android.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.view.GravityCompat
import com.fendetra.android.R
import com.google.android.material.navigation.NavigationView

/**
 * SNS 안내화면을 표시하는 Activity이다.
 */
class SocialActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private var homeImage : ImageView? = null
    private var cancelImage : ImageView? = null
    private var facebookCard: CardView? = null
    private var naverBlogCard : CardView? = null

    /**
     * Hands the URI to whichever app handles ACTION_VIEW for it, typically a browser.
     * startActivity throws ActivityNotFoundException when no installed app can handle the URI.
     */
    private fun openUrl(url : String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    //Navigation Drawer의 Button들의 Click Listener를 설정하는 메소드
    override fun initialize() {

        //Navigation View 의 Item Click Event 등록
        val navigationView = findViewById<NavigationView>(R.id.nav_view)!!
        navigationView.setNavigationItemSelectedListener(this)

        //Navigation Header 정보 버튼들의 클릭 이벤트 등록
        homeImage = findViewById(R.id.home_img)
        homeImage!!.setOnClickListener(this)

        cancelImage = findViewById(R.id.cancel_Img)
        cancelImage!!.setOnClickListener(this)

        //광고 Ad View 설정
        mAdView = findViewById(R.id.ad_view)
        // The cast throws ClassCastException if the ad_view element is not an ImageView.
        mAdView = mAdView as ImageView
        mAdView!!.setOnClickListener(mAdViewClickLister)

        //SNS 버튼들 연결 및 Listener 연결
        facebookCard = findViewById(R.id.facebook_sns)
        naverBlogCard = findViewById(R.id.naver_blog)
        // Both cards share this activity's onClick. A new card needs its id added there, or its
        // clicks fall through the when and do nothing.
        facebookCard!!.setOnClickListener(this)
        naverBlogCard!!.setOnClickListener(this)
    }

    //Button Click 이벤트 처리
    override fun onClick(view: View) {

        when (view.id) {

            R.id.home_img ->
            {
                //Drawer view를 닫음
                this.mDrawerLayout!!.closeDrawer(GravityCompat.END)

                //Main activity로 이동
                val intent = Intent(this, MainActivity::class.java)
                // CLEAR_TOP finishes activities above an existing MainActivity, so the user lands
                // on that instance rather than a new copy.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT

                startActivity(intent)
                finish()
                // Placed after finish so the fade replaces the default exit animation.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }

            R.id.cancel_Img -> {

                //Drawer view를 닫음
                this.mDrawerLayout!!.closeDrawer(GravityCompat.END)
            }

            R.id.facebook_sns -> {

                // The URL is read from resources on each click, so changing the link only needs
                // the string resource.
                val facebookUrl = resources.getString(R.string.label_unisign_facebook_url)
                openUrl(facebookUrl)
            }

            R.id.naver_blog -> {

                val naverUrl = resources.getString(R.string.label_unisign_naver_blog_url)
                openUrl(naverUrl)
            }
        }
    }

    //Activity가 처음 Create되었을 때 호출되는 메소드
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sns_info)

        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        this.mDrawerLayout = findViewById(R.id.drawer_layout)

        //Navigation Item들에 대한 Click Event등록
        initialize()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Every drawer item only closes the drawer. Returning true marks the selection as handled.
        this.mDrawerLayout!!.closeDrawer(GravityCompat.END)
        return true
    }

    //Option Menu Item이 선택되었을 때 호출되는 메소드
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        if (id == R.id.action_menu) {

            if (this.mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                this.mDrawerLayout!!.closeDrawer(GravityCompat.END)
            }
            else {
                this.mDrawerLayout!!.openDrawer(GravityCompat.END)
            }

            return true
        } else if (id == android.R.id.home) {
            // The up arrow reuses the Back logic below, then the call still falls through to
            // super.
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    //Drawer가 Open 되어 있는 경우 Drawer를 닫는다.
    override fun onBackPressed() {

        if (this.mDrawerLayout != null) {
            // An open drawer consumes the Back press. Only with the drawer closed does the default
            // behaviour leave the screen.
            if (this.mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                this.mDrawerLayout!!.closeDrawer(GravityCompat.END)
                return
            }
        }
        super.onBackPressed()
    }
}
