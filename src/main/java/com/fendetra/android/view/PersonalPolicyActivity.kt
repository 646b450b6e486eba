/*
 * Shows the personal information policy text in a scrollable view inside a drawer layout. It
 * extends AppCompatActivity directly and keeps its own drawerLayout reference. onCreate assigns
 * that reference before wiring the drawer's item listener and header buttons. The handlers
 * dereference the field with !!, so they rely on onCreate having run first. The toolbar menu item
 * toggles the end-side drawer, and Back or the up arrow closes it before leaving.
 */
package com.fendetra.android.view

import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.fendetra.android.R
import com.google.android.material.navigation.NavigationView

/**
 * 개인정보 정책 안내 화면
 */
class PersonalPolicyActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private var homeImage: ImageView? = null
    private var cancelImage: ImageView? = null
    /**
     * Assigned in onCreate. onBackPressed checks it for null, while the click and menu handlers
     * assume it is set.
     */
    private var drawerLayout: DrawerLayout? = null

    override fun onBackPressed() {
        if (drawerLayout != null) {
            // An open drawer consumes the Back press. Only with the drawer closed does the default
            // behaviour finish the screen.
            if (drawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                drawerLayout!!.closeDrawer(GravityCompat.END)
                return
            }
        }
        super.onBackPressed()
    }

    override fun onClick(view: View) {
        when (view.id) {

            R.id.home_img ->
            {
                //Drawer view를 닫음
                this.drawerLayout!!.closeDrawer(GravityCompat.END)

                //Main activity로 이동
                val intent = Intent(this, MainActivity::class.java)
                // CLEAR_TOP finishes activities above an existing MainActivity, so the user
                // returns to that instance. The following finish removes this screen as well.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT

                startActivity(intent)
                finish()
                // Placed after finish so the fade replaces the default exit animation.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }

            R.id.cancel_Img -> {
                //Drawer view를 닫음
                this.drawerLayout!!.closeDrawer(GravityCompat.END)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //안내 화면 설정
        setContentView(R.layout.activity_cert_guide)

        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        drawerLayout = findViewById(R.id.drawer_layout)

        //Navigation View 의 Item Click Event 등록
        val navigationView = findViewById<NavigationView>(R.id.nav_view)!!
        navigationView.setNavigationItemSelectedListener(this)

        //Navigation Header 정보 버튼들의 클릭 이벤트 등록
        homeImage = findViewById(R.id.home_img)
        homeImage!!.setOnClickListener(this)

        cancelImage = findViewById(R.id.cancel_Img)
        cancelImage!!.setOnClickListener(this)

        //안내 정보를 표시하는 Text View 설정
        val guideInfoView = findViewById<TextView>(R.id.guide_info_view)!!
        // ScrollingMovementMethod lets the TextView scroll its own text when the text is taller
        // than the view, without a surrounding ScrollView.
        guideInfoView.movementMethod = ScrollingMovementMethod()
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Any drawer item only closes the drawer. Returning true marks the selection as handled.
        drawerLayout!!.closeDrawer(GravityCompat.END)
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        if (id == R.id.action_menu) {

            // The menu item toggles the end-side drawer, and the return below consumes the event
            // so super never sees it.
            if (drawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                drawerLayout!!.closeDrawer(GravityCompat.END)
            }
            else {
                drawerLayout!!.openDrawer(GravityCompat.END)
            }

            return true
        } else if (id == android.R.id.home) {
            // The up arrow behaves like Back: it closes an open drawer, or else finishes the
            // screen. The result then comes from super.
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }
}
