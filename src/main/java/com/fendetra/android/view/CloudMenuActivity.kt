/*
 * Builds a three-level expandable navigation list from NavigationMenuListData.getData(2) and shows
 * it in a screen with a toolbar and an end-side drawer. onCreate creates the NavigationMenuView
 * helper and finds the container. buildMenu then inflates a row for each top-level entry, nests
 * that entry's submenu rows inside it, and nests each submenu's item rows inside the submenu row.
 * Each submenu's expand state lives in the NavigationMenuInfo stored as its row's tag. Clicks on
 * leaf rows are passed to NavigationMenuView.onMenuActivityChange together with the clicked view,
 * and onStop can finish the screen depending on MsgManager state.
 */
package com.fendetra.android.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.fendetra.android.R
import com.fendetra.android.util.MsgManager
import com.fendetra.android.view.custom.NavigationMenuInfo
import com.fendetra.android.view.custom.NavigationMenuItems
import com.fendetra.android.view.custom.NavigationMenuView
import com.fendetra.android.view.data.NavigationMenuListData
import com.google.android.material.navigation.NavigationView

class CloudMenuActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Assigned in onCreate; all drawer handlers use !! on it.
     */
    private var drawerLayout: DrawerLayout? = null
    /**
     * Receives one inflated top-level row per menu entry; it must be set before buildMenu runs.
     */
    private var menuContainer: LinearLayout? = null
    /**
     * Listeners created in buildMenu read this at click time, not when they are created.
     */
    private var menuView: NavigationMenuView? = null

    /**
     * Inflates row_menu_first for each top-level entry and fills its linear_scroll_second with one
     * row_menu_second per submenu. Each submenu's linear_scroll_third gets one row_menu_third per
     * item, and the finished top-level row is appended to menuContainer. Rows are inflated with no
     * parent and get their parent only through addView. subMenuList and itemListArray are
     * dereferenced with !!, so each entry must supply them, even if they are empty.
     */
    @SuppressLint("InflateParams")
    private fun buildMenu(menuItem: ArrayList<NavigationMenuItems>) {
        for (i in menuItem.indices) {
            val firstLayoutInflater = this.applicationContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val firstView = firstLayoutInflater.inflate(R.layout.row_menu_first, null)
            firstView.isSoundEffectsEnabled = true

            val nameBtn = firstView.findViewById<TextView>(R.id.textViewName)!!
            val linearFirst = firstView.findViewById<RelativeLayout>(R.id.linearFirst)!!
            val linearScroll = firstView.findViewById<LinearLayout>(R.id.linear_scroll_second)!!
            nameBtn.text = menuItem[i].menuName

            linearScroll.isSoundEffectsEnabled = true
            // The second level is always visible; only the third level collapses.
            linearScroll.visibility = View.VISIBLE

            // A header click passes the header row itself to onMenuActivityChange; no
            // NavigationMenuInfo tag is set on that row here.
            linearFirst.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    menuView!!.onMenuActivityChange(view)
                }
            })

            for (j in menuItem[i].subMenuList!!.indices) {
                val secondLayoutInflater = this.applicationContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val secondView = secondLayoutInflater.inflate(
                        R.layout.row_menu_second, null)

                val titleBtn = secondView.findViewById<TextView>(R.id.textViewTitle)!!
                val linearSecond = secondView.findViewById<RelativeLayout>(R.id.linearSecond)!!
                val imageSecondArrow = secondView.findViewById<ImageView>(R.id.imageSecondArrow)!!
                val linearScrollThird = secondView.findViewById<LinearLayout>(R.id.linear_scroll_third)!!
                val lineTop = secondView.findViewById<View>(R.id.view_line_top)!!
                val lineMiddle = secondView.findViewById<View>(R.id.view_line_middle)!!
                val lineBottom = secondView.findViewById<View>(R.id.view_line_bottom)!!
                titleBtn.text = menuItem[i].subMenuList!![j].subMenuName

                var menuObject = NavigationMenuInfo()
                menuObject.name = menuItem[i].subMenuList!![j].subMenuName
                // A submenu with items becomes an expandable row: its arrow is shown, its children
                // are hidden, and its id is kept in the tag. A submenu without items is a leaf
                // whose click navigates directly.
                if (menuItem[i].subMenuList!![j].itemListArray!!.size > 0) {
                    imageSecondArrow.visibility = View.VISIBLE
                    menuObject.isChild = true
                    menuObject.isExpand = false
                    menuObject.id = menuItem[i].subMenuList!![j].subMenuId
                    linearScrollThird.visibility = View.GONE
                    imageSecondArrow.setBackgroundResource(R.drawable.expand_more)
                    // Only the first submenu of the first entry starts expanded. Its middle
                    // separator, its children and the collapse arrow are therefore shown from the
                    // start, matching isExpand = true.
                    if (i == 0 && j == 0) {
                        lineMiddle.visibility = View.VISIBLE
                        linearScrollThird.visibility = View.VISIBLE
                        imageSecondArrow.setBackgroundResource(R.drawable.expand_lesss)
                        menuObject.isExpand = true
                    }
                } else {
                    menuObject.isExpand = false
                    menuObject.isChild = false
                    menuObject.id = menuItem[i].subMenuList!![j].subMenuId
                }
                // The tag is the only record of this row's kind and expand state; the click
                // handler reads and updates it there.
                linearSecond.tag = menuObject

                linearScrollThird.isSoundEffectsEnabled = true

                // Separators depend on position. With three submenus, j=0 hides the top line, j=1
                // keeps all lines, and j=2 hides the middle and bottom lines. A single submenu is
                // first and last, so it hides all three.
                if (j == 0)
                    lineTop.visibility = View.GONE
                if (j == menuItem[i].subMenuList!!.size - 1) {
                    lineMiddle.visibility = View.GONE
                    lineBottom.visibility = View.GONE
                }
                // The listener closes over this row's own arrow, separator and child container, so
                // toggling one submenu never changes another. A leaf row forwards the click, and
                // its tag carries the name and id.
                linearSecond.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val obj = view.tag as NavigationMenuInfo

                        if (!obj.isChild) {
                            menuView!!.onMenuActivityChange(view)
                        } else {
                            // Expanding shows the children, the middle separator and the collapse
                            // arrow; collapsing reverses all three, so the drawable always matches
                            // isExpand.
                            if (!obj.isExpand) {
                                lineMiddle.visibility = View.VISIBLE
                                imageSecondArrow.setBackgroundResource(R.drawable.expand_lesss)
                                linearScrollThird.visibility = View.VISIBLE
                                obj.isExpand = true
                            } else {
                                lineMiddle.visibility = View.GONE
                                imageSecondArrow.setBackgroundResource(R.drawable.expand_more)
                                linearScrollThird.visibility = View.GONE
                                obj.isExpand = false
                            }
                            view.tag = obj
                        }
                    }
                })

                for (index in menuItem[i].subMenuList!![j].itemListArray!!.indices) {
                    val thirdViewInflater = this.applicationContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val thirdView = thirdViewInflater.inflate(
                            R.layout.row_menu_third, null)
                    val itemBtn = thirdView.findViewById<TextView>(R.id.textViewItemName)!!
                    val linearThird = thirdView
                            .findViewById<RelativeLayout>(R.id.linearThird)!!
                    itemBtn.text = menuItem[i].subMenuList!![j].itemListArray!![index].itemName

                    // Each item row's tag carries its name and id, which onMenuActivityChange
                    // receives through the clicked view.
                    var itemObject = NavigationMenuInfo()
                    itemObject.name = menuItem[i].subMenuList!![j].itemListArray!![index].itemName
                    itemObject.id = menuItem[i].subMenuList!![j].itemListArray!![index].itemId
                    linearThird.tag = itemObject
                    linearThird.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            menuView!!.onMenuActivityChange(view)
                        }
                    })

                    linearScrollThird.addView(thirdView)
                }
                linearScroll.addView(secondView)
            }
            menuContainer!!.addView(firstView)
        }
    }

    /**
     * Back closes an open end drawer first and otherwise falls through to default handling.
     */
    override fun onBackPressed() {
        if (drawerLayout != null && drawerLayout!!.isDrawerOpen(GravityCompat.END))
            drawerLayout!!.closeDrawer(GravityCompat.END)
        else
            super.onBackPressed()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.cancel_Img -> {
                drawerLayout!!.closeDrawer(GravityCompat.END)
            }

            // CLEAR_TOP returns to an existing MainActivity and removes the activities above it.
            // finish() drops this screen, and the fade replaces the default transition.
            R.id.home_img -> {
                drawerLayout!!.closeDrawer(GravityCompat.END)

                val inLogin = Intent(this@CloudMenuActivity,
                        MainActivity::class.java)
                inLogin.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(inLogin)
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu_cloud)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        drawerLayout = findViewById(R.id.drawer_layout)
        val navigationView = findViewById<NavigationView>(R.id.nav_view)!!
        navigationView.setNavigationItemSelectedListener(this)

        val homeBtn = findViewById<ImageView>(R.id.home_img)!!
        homeBtn.setOnClickListener(this)

        val cancelBtn = findViewById<ImageView>(R.id.cancel_Img)!!
        cancelBtn.setOnClickListener(this)

        // Order matters here: buildMenu adds into menuContainer with !! and creates listeners that
        // use menuView, so both must be set first.
        menuView = NavigationMenuView(this)
        menuContainer = findViewById(R.id.linear_listView_cloud)
        buildMenu(NavigationMenuListData.getData(2))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Any drawer item only closes the drawer and is reported as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        drawerLayout!!.closeDrawer(GravityCompat.END)
        return true
    }

    /**
     * action_menu toggles the end drawer. The up arrow enabled in onCreate goes through
     * onBackPressed, so an open drawer is closed before the screen is left.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_menu -> {
                if (drawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                    drawerLayout!!.closeDrawer(GravityCompat.END)
                } else {
                    drawerLayout!!.openDrawer(GravityCompat.END)
                }
                return true
            }
            android.R.id.home -> onBackPressed()
            else -> return super.onOptionsItemSelected(item)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
        if (drawerLayout != null && drawerLayout!!.isDrawerOpen(GravityCompat.END)) {
            drawerLayout!!.closeDrawer(GravityCompat.END)
        }

        // When the shared MsgManager instance holds a request code of -1, this screen finishes
        // instead of staying in the back stack.
        if (MsgManager.getInstance().mRequestCode == -1) {
            finish()
        }
    }

}
