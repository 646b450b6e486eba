/*
 * Shows a fixed, scrollable guide text about biometric authentication with TrustZone on a screen
 * with a toolbar and an end-side navigation drawer. onCreate inflates the layout, sets up the
 * toolbar and mDrawerLayout, and then calls initialize. That order matters because initialize
 * looks up views in the inflated layout. Back and the up arrow both close an open drawer first;
 * otherwise they return to BioMenuActivity.
 */
package com.fendetra.android.view

import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat

import com.fendetra.android.R
import com.fendetra.android.util.MsgManager
import com.google.android.material.navigation.NavigationView

class TrustZoneGuideActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Korean guide text, shown as it stands: requirements, the four offered operations and the
     * supported authentication methods.
     */
    private val guideText = ("◈ 바이오인증  with TrustZone 이용안내\n" +
        "\n" +
        "\n" +
        "  1. Android 운영체제를 사용하는 스마트폰 단말의 경우, 물리적으로 분리된 보안 실행 환경(TEE:Trust Execution Environment)을 통해 더욱 안전하게 인증 정보를 저장 및 이용 할 수 있습니다.\n" +
        "\n" +
        "  2. 본 서비스는 Android 6.0 이상 지원이 되며 TEE가 지원이 되는 스마트폰만 사용할 수 있습니다.\n" +
        "     (TEE 지원 가능 단말기 확인) <-- 버튼 형태로 구현하고 내부 API 를 이용하여 지원 모델 여부 확인\n" +
        "\n" +
        "  3. 바이오인증 with TrustZone은 아래 4가지 기능을 제공합니다.\n" +
        "    - Registration\n" +
        "    - Authentication\n" +
        "    - Transaction Confirm\n" +
        "    - DeRegistration\n" +
        "\n" +
        "  4. 본 서비스를 지원하는 현재 인증 수단은 아래와 같습니다.\n" +
        "   - PIN 번호\n" +
        "   - 지문")


    override fun initialize() {

        findViewById<NavigationView>(R.id.nav_view)!!.apply {
            setNavigationItemSelectedListener(this@TrustZoneGuideActivity)
        }

        mAdView = findViewById(R.id.ad_view)
        // The cast fails if ad_view is missing or is not an ImageView, so past this line the !! on
        // mAdView cannot fail.
        mAdView = mAdView as ImageView
        mAdView!!.setOnClickListener(mAdViewClickLister)

        findViewById<TextView>(R.id.menu_title)!!.apply {
            text = resources.getString(R.string.menu_title_trustzone_guide)
        }

        findViewById<TextView>(R.id.guide_info_view)!!.apply {
            // Lets the TextView scroll its own content when the text is taller than the view.
            movementMethod = ScrollingMovementMethod()
            text = guideText
        }
    }

    override fun onBackPressed() {

        // A first Back press only closes an open drawer and stops there.
        if (mDrawerLayout != null)
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
                return
            }



        val intent = Intent(this, BioMenuActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses an existing BioMenuActivity and removes the activities
        // above it, and finish drops this screen as well.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finger_guide)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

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
            // The up arrow reuses the Back logic, then still falls through to super and returns
            // its result.
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Any drawer item only closes the drawer; returning true shows the item as selected.
        mDrawerLayout!!.closeDrawer(GravityCompat.END)
        return true
    }

    override fun onStop() {
        super.onStop()

        // When the shared MsgManager's mRequestCode is -1, the screen ends itself once it is no
        // longer visible, so it does not stay on the back stack.
        if (MsgManager.getInstance().mRequestCode == -1) finish()
    }
}
