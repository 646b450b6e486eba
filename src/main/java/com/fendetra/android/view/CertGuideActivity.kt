/*
 * Shows a scrollable, HTML-formatted guide text listing the app's certificate features on a screen
 * with a right-hand (END) navigation drawer. onCreate sets the layout, the toolbar and the
 * inherited mDrawerLayout, and then initialize wires the drawer icons and ad view and fills the
 * guide TextView. The back key, the toolbar menu item and the up arrow all close or toggle the
 * drawer first. On stop the drawer is closed, and the activity finishes itself when the shared
 * MsgManager request code is -1.
 */
package com.fendetra.android.view

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.fendetra.android.R
import com.fendetra.android.util.MsgManager
import com.google.android.material.navigation.NavigationView

/*
    사용자 가이드 화면
 */
class CertGuideActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {


    /**
     * Drawer icon that leads back to MainActivity.
     */
    private var homeImage: ImageView? = null
    private var cancelImage: ImageView? = null

    /**
     * Runs after onCreate has set the content view, so every lookup resolves against
     * activity_cert_guide; a missing view would make the !! calls throw.
     */
    override fun initialize() {
        val navigationView = findViewById<NavigationView>(R.id.nav_view)!!
        navigationView.setNavigationItemSelectedListener(this)

        homeImage = findViewById<ImageView>(R.id.home_img)
        homeImage!!.setOnClickListener(this)

        cancelImage = findViewById<ImageView>(R.id.cancel_Img)
        cancelImage!!.setOnClickListener(this)

        // mAdView and mAdViewClickLister are inherited, and the shared click listener is attached
        // here as on the tab screen.
        mAdView = findViewById(R.id.ad_view)
        mAdView!!.setOnClickListener(mAdViewClickLister)

        // The guide text is HTML, with br tags for line breaks and a small tag that shrinks the
        // parenthetical, so it must pass through Html.fromHtml rather than being set as plain
        // text.
        val exampleTextView = findViewById<TextView>(R.id.guide_info_view)!!


        // The two-argument fromHtml with a mode flag exists only from API 24 (N), so older devices
        // take the else branch; both branches build the same markup.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            var ms = "\u25C8 제공기능<br/><br/>" +
                    "1. 공동인증서 (<small>구. 공인인증서</small>) 발급<br/><br/>" +
                    "    - 인증서 발급/재발급 : 은행용/범용 인증서 발급/재발급<br/>" +
                    "    - 인증서 갱신 : 인증서 갱신 (PC에 동일한 인증서 있는 경우 사용불가)<br/>" +
                    "    - 인증서 폐지 : 인증서 폐지 (PC에 동일한 인증서 있는 경우 같이 폐지)<br/><br/>" +
                    "2. 인증서 관리<br/><br/>" +
                    "    - 인증서 리스트보기 : 스마트폰에 저장된 개인인증서 리스트 보기<br/>" +
                    "    - 인증서 상세보기 : 인증서 일반/상세 정보 보기<br/>" +
                    "    - 인증경로 : 인증경로 및 최상위 인증기관 인증서 해쉬값<br/>" +
                    "    - 인증서 검증 : 인증서 유효성 검증<br/>" +
                    "    - 비밀번호 변경 : 스마트폰에 저장된 인증서 비밀번호 변경<br/>" +
                    "    - 인증서 본인확인 : 본인 주민번호로 발급된 인증서인지 확인<br/>" +
                    "    - 인증서 삭제 : 스마트폰에 저장된 인증서 삭제 (PC에 동일한 인증서 있을 경우 사용 가능)"

            // Android N   (7.0) Build.VERSION_CODES.N
            exampleTextView.text = Html.fromHtml(ms, Html.FROM_HTML_MODE_LEGACY)
        } else {
            // Same markup as the branch above, concatenated on fewer lines, so any text change has
            // to be made in both places.
            var ms =
                "\u25C8 제공기능<br/><br/>" + "1. 공동인증서 (<small>구. 공인인증서</small>) 발급<br/><br/>" + "    - 인증서 발급/재발급 : 은행용/범용 인증서 발급/재발급<br/>" + "    - 인증서 갱신 : 인증서 갱신 (PC에 동일한 인증서 있는 경우 사용불가)<br/>" +
                        "    - 인증서 폐지 : 인증서 폐지 (PC에 동일한 인증서 있는 경우 같이 폐지)<br/><br/>" + "2. 인증서 관리<br/><br/>" + "    - 인증서 리스트보기 : 스마트폰에 저장된 개인인증서 리스트 보기<br/>" +
                        "    - 인증서 상세보기 : 인증서 일반/상세 정보 보기<br/>" + "    - 인증경로 : 인증경로 및 최상위 인증기관 인증서 해쉬값<br/>" + "    - 인증서 검증 : 인증서 유효성 검증<br/>" +
                        "    - 비밀번호 변경 : 스마트폰에 저장된 인증서 비밀번호 변경<br/>" + "    - 인증서 본인확인 : 본인 주민번호로 발급된 인증서인지 확인<br/>" +
                        "    - 인증서 삭제 : 스마트폰에 저장된 인증서 삭제 (PC에 동일한 인증서 있을 경우 사용 가능)"


            // The single-argument fromHtml is the only form available below API 24.
            exampleTextView.text = Html.fromHtml(ms)
        }
        // ScrollingMovementMethod lets the TextView scroll its own content, so the long list stays
        // readable when it is taller than the view.
        exampleTextView.movementMethod = ScrollingMovementMethod()

    }

    /**
     * An open drawer absorbs the back press; otherwise the default back behaviour runs.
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
                // This guide screen finishes after MainActivity starts, and the fade pair then
                // replaces the default transition.
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)


            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cert_guide)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // The up arrow is delivered as android.R.id.home to onOptionsItemSelected.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Stored before initialize and before any handler dereferences it with !!.
        mDrawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)

        initialize()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        // Returning true shows the main menu, whose action_menu item toggles the drawer.
        return true
    }

    /**
     * Every drawer item just closes the drawer; returning true marks the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        mDrawerLayout!!.closeDrawer(GravityCompat.END)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId


        // Toggles the drawer open or closed and consumes the click by returning true.
        if (id == R.id.action_menu) {

            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            } else {
                mDrawerLayout!!.openDrawer(GravityCompat.END)
            }

            return true
        } else if (id == android.R.id.home) {
            // Up behaves like back, so an open drawer is closed before the activity goes back.
            onBackPressed()
        }


        return super.onOptionsItemSelected(item)
    }

    /**
     * The drawer is closed on stop, so it is not left open behind other screens.
     */
    override fun onStop() {
        super.onStop()

        if (mDrawerLayout != null) {
            if (mDrawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout!!.closeDrawer(GravityCompat.END)
            }
        }

        // 요청 코드가 설정되어 있지 않은 경우(-1) Activity 종료처리.
        if (MsgManager.getInstance().mRequestCode == -1) {
            // mRequestCode is read from the singleton on each stop, and the activity finishes only
            // when it equals -1.
            finish()
        }
    }

}
