/*
 * Shows the cloud registration screen. onCreate inflates the layout, keeps the drawer in its own
 * drawerLayout field, wires the drawer and its home and close icons, and adds one
 * CloudRegisterFragment to the content area. The action-bar menu item toggles the end drawer, and
 * back and onStop close it. onStop also finishes the activity whenever the request code in the
 * shared MsgManager instance is -1, so this screen's lifetime depends on state set elsewhere.
 */
package com.fendetra.android.view

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.fendetra.android.R
import com.fendetra.android.util.MsgManager
import com.fendetra.android.view.fragment.CloudRegisterFragment
import com.google.android.material.navigation.NavigationView

class CloudRegisterActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener {
    /**
     * This is null until onCreate runs. Every handler except onBackPressed and onStop uses !! on
     * it, so they assume onCreate has already run.
     */
    private var drawerLayout: DrawerLayout? = null

    /**
     * 레이아웃 로딩
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_register)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        drawerLayout = findViewById(R.id.drawer_layout)

        val navigationView = findViewById<NavigationView>(R.id.nav_view)!!
        navigationView.setNavigationItemSelectedListener(this)

        val btn_home = findViewById<ImageView>(R.id.home_img)!!
        btn_home.setOnClickListener(this)

        val btn_close = findViewById<ImageView>(R.id.cancel_Img)!!
        btn_close.setOnClickListener(this)

        // The fragment is added once here rather than in onResume, so the same instance stays in
        // place across pauses and resumes.
        if (savedInstanceState == null) {
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.fragment_content, CloudRegisterFragment())
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

    /**
     * ActionBar Menu Create
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * ActionBar Menu Select Event
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_menu) {
            if (drawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                drawerLayout!!.closeDrawer(GravityCompat.END)
            } else {
                drawerLayout!!.openDrawer(GravityCompat.END)
            }
            return true
        }
        // The up arrow is routed through onBackPressed, which closes an open drawer before leaving
        // the screen.
        if (id == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * onBackPress Event
     */
    override fun onBackPressed() {
        // Back only closes an open drawer and stops there; the default back runs only when the
        // drawer is closed or was never found.
        if (drawerLayout != null) {
            if (drawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                drawerLayout!!.closeDrawer(GravityCompat.END)
                return
            }
        }
        super.onBackPressed()
    }

    override fun onStop() {
        super.onStop()
        if ( drawerLayout != null) {
            if ( drawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                 drawerLayout!!.closeDrawer(GravityCompat.END)
            }
        }

        // 요청 코드가 없으면(-1) 화면을 종료한다.
        if ( MsgManager.instance.mRequestCode == -1) {
           finish()
        }
    }

    /**
     * NavigationView Item Select Event
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        drawerLayout!!.closeDrawer(GravityCompat.END)
        return true
    }

    /**
     * View Click Event
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.cancel_Img -> {
                drawerLayout!!.closeDrawer(GravityCompat.END)
                return
            }
            // The drawer is closed, then MainActivity is brought forward with CLEAR_TOP dropping
            // activities above it. This one finishes and a fade replaces the default transition.
            R.id.home_img -> {
                drawerLayout!!.closeDrawer(GravityCompat.END)
                // MainActivity 로 이동한다.
                val intent = Intent(this@CloudRegisterActivity, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)

                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                return
            }
        }
    }
}
