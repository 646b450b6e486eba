/*
 * Builds a three-level collapsible navigation menu (top entries, submenus, items) inside a screen
 * with an end-side drawer, and handles opening, closing and leaving that drawer. onCreate assigns
 * the inherited mDrawerLayout and then calls initialize, which wires the click listeners, creates
 * menuView and fingerMenuContainer, and only then calls buildMenu, because buildMenu dereferences
 * the container with !!. Each submenu row carries a NavigationMenuInfo in its tag; its click
 * handler reads and flips that state. Leaf rows pass the clicked view to
 * menuView.onMenuActivityChange.
 */
package com.fendetra.android.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.fendetra.android.R
import com.fendetra.android.view.custom.NavigationMenuInfo
import com.fendetra.android.view.custom.NavigationMenuItems
import com.fendetra.android.view.custom.NavigationMenuView
import com.fendetra.android.view.data.NavigationMenuListData
import com.google.android.material.navigation.NavigationView

class BioMenuActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener,
    View.OnClickListener {
    /**
     * Created in initialize; every row click that leads elsewhere is handed to it, so it must be
     * set before any row can be clicked.
     */
    private var menuView: NavigationMenuView? = null
    /**
     * Parent that receives one inflated first-level row per top-level entry; buildMenu appends to
     * it and never clears it.
     */
    private var fingerMenuContainer: LinearLayout? = null

    /**
     * Rows are inflated with a null parent and attached later with addView, so the root layout_*
     * attributes of each row layout are not applied.
     */
    @SuppressLint("InflateParams")
    private fun buildMenu(mNavigationMenuContainers: ArrayList<NavigationMenuItems>) {
        // Nesting is entry i, then submenu j, then item k; each level is inflated and filled
        // before it is added to the level above.
        for (i in mNavigationMenuContainers.indices) {
            val row_two = applicationContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val firstView = row_two.inflate(R.layout.row_menu_first, null)
            firstView.isSoundEffectsEnabled = true

            val textOne = firstView.findViewById<TextView>(R.id.textViewName)!!
            val linear_first_label = firstView.findViewById<RelativeLayout>(R.id.linearFirst)!!

            val linear_scroll_second = firstView.findViewById<LinearLayout>(R.id.linear_scroll_second)!!

            textOne.text = mNavigationMenuContainers[i].menuName

            linear_scroll_second.isSoundEffectsEnabled = true
            linear_scroll_second.visibility = View.VISIBLE
            // The top-level label gets no tag here; the view itself is passed on.
            linear_first_label.setOnClickListener { v ->
                menuView!!.onMenuActivityChange(v)
            }

            // A null submenu list throws here, so every top-level entry must supply a list, even
            // an empty one.
            val mNavigationSubMenuContainers = mNavigationMenuContainers[i].subMenuList!!

            for (j in mNavigationSubMenuContainers.indices) {
                val row_second = applicationContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val secondView = row_second.inflate(R.layout.row_menu_second, null)

                val textTwo = secondView.findViewById<TextView>(R.id.textViewTitle)!!

                val linear_second_label = secondView.findViewById<RelativeLayout>(R.id.linearSecond)!!

                val arrow_down_up_second = secondView.findViewById<ImageView>(R.id.imageSecondArrow)!!
                val linear_scroll_third = secondView.findViewById<LinearLayout>(R.id.linear_scroll_third)!!

                val view_line_top = secondView.findViewById<View>(R.id.view_line_top)!!
                val view_line_middle = secondView.findViewById<View>(R.id.view_line_middle)!!
                val view_line_bottom = secondView.findViewById<View>(R.id.view_line_bottom)!!
                textTwo.text = mNavigationMenuContainers[i].subMenuList!![j].subMenuName

                val navigationInfo = NavigationMenuInfo()
                navigationInfo.name = mNavigationMenuContainers[i].subMenuList!![j].subMenuName

                // Same non-null rule as subMenuList: a missing item list throws, while an empty
                // list makes this row a leaf.
                val mNavigationItemContainers = mNavigationMenuContainers[i].subMenuList!![j].itemListArray!!

                // A submenu with items becomes an expandable parent that starts collapsed; one
                // without items is a leaf whose click navigates.
                if (mNavigationItemContainers.size > 0) {
                    arrow_down_up_second.visibility = View.VISIBLE

                    navigationInfo.isChild = true
                    navigationInfo.isExpand = false
                    navigationInfo.id = mNavigationMenuContainers[i].subMenuList!![j].subMenuId

                    linear_scroll_third.visibility = View.GONE

                    arrow_down_up_second.setBackgroundResource(R.drawable.expand_more)

                    // Only the first submenu of the first entry starts open, provided it has
                    // items. The arrow, the third-level container and isExpand are set together so
                    // the first click collapses it.
                    if (i == 0 && j == 0) {
                        view_line_middle.visibility = View.VISIBLE
                        linear_scroll_third.visibility = View.VISIBLE
                        arrow_down_up_second.setBackgroundResource(R.drawable.expand_lesss)
                        navigationInfo.isExpand = true
                    }
                } else {
                    navigationInfo.isExpand = false
                    navigationInfo.isChild = false
                    navigationInfo.id = mNavigationMenuContainers[i].subMenuList!![j].subMenuId
                }

                // The tag holds the row's mutable state; the click handler below reads isExpand
                // from it, so the state lives with the view rather than in a field.
                linear_second_label.tag = navigationInfo
                linear_scroll_third.isSoundEffectsEnabled = true

                // Connector lines depend on position. With three submenus, j=0 hides its top line,
                // j=2 hides its middle and bottom lines, and j=1 keeps all three.
                if (j == 0) {
                    view_line_top.visibility = View.GONE

                }
                if (j == mNavigationMenuContainers[i].subMenuList!!.size - 1) {
                    view_line_middle.visibility = View.GONE
                    view_line_bottom.visibility = View.GONE
                }

                // The lambda captures this row's own arrow, line and container views, so each
                // toggle affects only its own row.
                linear_second_label.setOnClickListener { v ->
                    val info = v.tag as NavigationMenuInfo

                    // Parents toggle between collapsed and expanded. The arrow, middle line, child
                    // container and isExpand always change together, so the next click reverses
                    // them.
                    if (info.isChild) {
                        if (!info.isExpand) {
                            view_line_middle.visibility = View.VISIBLE
                            arrow_down_up_second.setBackgroundResource(R.drawable.expand_lesss)
                            linear_scroll_third.visibility = View.VISIBLE
                            info.isExpand = true
                        } else {
                            view_line_middle.visibility = View.GONE
                            arrow_down_up_second.setBackgroundResource(R.drawable.expand_more)
                            linear_scroll_third.visibility = View.GONE
                            info.isExpand = false
                        }
                        v.tag = info
                    } else {
                        menuView!!.onMenuActivityChange(v)
                    }
                }

                val mItemListContainers = mNavigationMenuContainers[i].subMenuList!![j].itemListArray!!

                for (k in mItemListContainers.indices) {
                    val row_third = applicationContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val thirdView = row_third.inflate(R.layout.row_menu_third, null)

                    val textThird = thirdView.findViewById<TextView>(R.id.textViewItemName)!!
                    val linear_third_label = thirdView.findViewById<RelativeLayout>(R.id.linearThird)!!

                    textThird.text = mNavigationMenuContainers[i].subMenuList!![j].itemListArray!![k].itemName

                    val navigationItemInfo = NavigationMenuInfo()

                    navigationItemInfo.name = mNavigationMenuContainers[i].subMenuList!![j].itemListArray!![k].itemName
                    // The item's id and name travel in the tag to onMenuActivityChange, which
                    // receives the clicked view.
                    navigationItemInfo.id = mNavigationMenuContainers[i].subMenuList!![j].itemListArray!![k].itemId

                    linear_third_label.tag = navigationItemInfo

                    linear_third_label.setOnClickListener { v -> menuView!!.onMenuActivityChange(v) }

                    // Items go into this submenu's third-level container, so collapsing the
                    // submenu hides all of them at once.
                    linear_scroll_third.addView(thirdView)
                }
                linear_scroll_second.addView(secondView)
            }
            fingerMenuContainer!!.addView(firstView)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before mDrawerLayout is looked up and before initialize searches
        // for its views.
        setContentView(R.layout.activity_menu_finger)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Assigned before initialize so that the drawer handlers wired there already have a drawer
        // to act on.
        mDrawerLayout = findViewById(R.id.drawer_layout)

        initialize()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The action-bar menu button toggles the end-side drawer and reports the event as handled.
        if (id == R.id.action_menu) {
            if (mDrawerLayout!!.isDrawerOpen(Gravity.END)) {
                mDrawerLayout!!.closeDrawer(Gravity.END)
            } else {
                mDrawerLayout!!.openDrawer(Gravity.END)
            }
            return true
        } else if (id == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // Selecting a NavigationView entry only closes the drawer; that entry does nothing else
        // here.
        mDrawerLayout!!.closeDrawer(Gravity.END)
        return true
    }

    /**
     * Back first closes an open drawer and stops there; only a second press leaves the screen.
     */
    override fun onBackPressed() {
        if (mDrawerLayout != null) {
            if (mDrawerLayout!!.isDrawerOpen(Gravity.END)) {
                mDrawerLayout!!.closeDrawer(Gravity.END)
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * Closing the drawer on stop means the screen shows with the drawer shut when it is returned
     * to.
     */
    override fun onStop() {
        super.onStop()
        if (mDrawerLayout != null) {
            if (mDrawerLayout!!.isDrawerOpen(Gravity.END)) {
                mDrawerLayout!!.closeDrawer(Gravity.END)
            }
        }
    }

    override fun initialize() {
        val navigationView = findViewById<NavigationView>(R.id.nav_view)!!
        navigationView.setNavigationItemSelectedListener(this)

        findViewById<ImageView>(R.id.home_img)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.cancel_Img)!!.setOnClickListener(this)

        menuView = NavigationMenuView(this)
        fingerMenuContainer = findViewById<LinearLayout>(R.id.linear_listView_finger)
        // Must run after menuView and fingerMenuContainer are set, since buildMenu and the row
        // listeners use both with !!.
        buildMenu(NavigationMenuListData.getData(1))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.home_img -> {
                mDrawerLayout!!.closeDrawer(Gravity.END)
                val intent = Intent(this@BioMenuActivity, MainActivity::class.java)
                // CLEAR_TOP brings an existing MainActivity forward and removes activities above
                // it. finish() also removes this screen, and the fade replaces the default
                // transition.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            // The cancel icon only closes the drawer and stays on this screen.
            R.id.cancel_Img -> mDrawerLayout!!.closeDrawer(Gravity.END)
        }
    }
}
