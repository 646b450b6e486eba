/*
 * Builds a three-level collapsible menu inside a right-side drawer screen from
 * NavigationMenuListData.getData(0), and routes the screen's back, home and toolbar actions.
 * onCreate sets the layout, toolbar and mDrawerLayout, then calls initialize(), which finds the
 * views, creates navigationMenuView and only then runs buildMenu. buildMenu inflates one row per
 * entry at each level and nests each level's rows inside its parent row. Each clickable row
 * carries a NavigationMenuInfo tag: leaf rows pass the clicked view to
 * navigationMenuView.onMenuActivityChange, while rows with children toggle their own nested list.
 * Back, the home icon and the up arrow all return to MainActivity with a fade transition.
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

import androidx.appcompat.widget.Toolbar

import com.fendetra.android.view.custom.NavigationMenuInfo
import com.fendetra.android.view.custom.NavigationMenuItems
import com.fendetra.android.view.custom.NavigationMenuView
import com.fendetra.android.view.data.NavigationMenuListData
import com.google.android.material.navigation.NavigationView

class CertMenuActivity : BasisActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private var homeImage: ImageView? = null
    private var cancelImage: ImageView? = null
    /**
     * Receives one inflated first-level row per top-level menu entry; it must be assigned before
     * buildMenu runs.
     */
    private var listContainer: LinearLayout? = null
    /**
     * Created in initialize before buildMenu, so the click listeners' non-null assertions hold
     * once rows exist.
     */
    private var navigationMenuView: NavigationMenuView? = null

    /**
     * Runs three nested loops: first-level rows go into listContainer, second-level rows into the
     * first row's linear_scroll_second, and third-level rows into the second row's
     * linear_scroll_third; subMenuList and itemListArray must be non-null or the !! assertions
     * throw.
     */
    @SuppressLint("InflateParams")
    private fun buildMenu(menuDataArrayList: ArrayList<NavigationMenuItems>) {

        // 여기서부터 화면 만들기 시작!
        // 0.화면 데이터 셋팅 포문1
        for (i in 0 until menuDataArrayList.size) {
            // 레이아웃 inflate 해주기(포문1-레이아웃 인플레이트)
            val layoutInflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflating with a null parent means the row joins the hierarchy only through the
            // addView at the end of this iteration.
            val rowViewFirst = layoutInflater.inflate(com.fendetra.android.R.layout.row_menu_first, null)
            rowViewFirst.isSoundEffectsEnabled = true

            // 뷰 바인드해주기(포문1-뷰바인드)
            val textViewName = rowViewFirst.findViewById<TextView>(com.fendetra.android.R.id.textViewName)!!
            val linearFirst = rowViewFirst.findViewById<RelativeLayout>(com.fendetra.android.R.id.linearFirst)!!
            val nestedScrollSecond = rowViewFirst.findViewById<LinearLayout>(com.fendetra.android.R.id.linear_scroll_second)!!

            // 뷰 데이터 셋팅해주기(포문1-데이터셋팅)
            textViewName.text = menuDataArrayList[i].menuName
            nestedScrollSecond.isSoundEffectsEnabled = true
            // The second-level container is always shown, so first-level entries never collapse;
            // clicking their header only forwards to onMenuActivityChange.
            nestedScrollSecond.visibility = View.VISIBLE

            // 클릭리스너 달기
            linearFirst.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    navigationMenuView!!.onMenuActivityChange(v)
                }

            })

            // 1-1. 화면 데이터 셋팅 포문2중첩문
            for (j in 0 until menuDataArrayList[i].subMenuList!!.size) {
                // 레이아웃 inflate(포문2중첩문-레이아웃 인플레이트)
                val layoutInflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val rowViewSecond = layoutInflater.inflate(com.fendetra.android.R.layout.row_menu_second, null)

                //뷰바인드(포문2중첩문-뷰바인딩)
                val textViewTitle = rowViewSecond.findViewById<TextView>(com.fendetra.android.R.id.textViewTitle)!!
                val linearSecond = rowViewSecond.findViewById<RelativeLayout>(com.fendetra.android.R.id.linearSecond)!!
                val imageArrow = rowViewSecond.findViewById<ImageView>(com.fendetra.android.R.id.imageSecondArrow)!!
                val nestedScrollThird = rowViewSecond.findViewById<LinearLayout>(com.fendetra.android.R.id.linear_scroll_third)!!
                val line_top = rowViewSecond.findViewById<View>(com.fendetra.android.R.id.view_line_top)!!
                val line_middle = rowViewSecond.findViewById<View>(com.fendetra.android.R.id.view_line_middle)!!
                val line_bottom = rowViewSecond.findViewById<View>(com.fendetra.android.R.id.view_line_bottom)!!

                //데이터 셋팅(포문2중첩문-셋팅)
                textViewTitle.text = menuDataArrayList[i].subMenuList!![j].subMenuName
                //클릭이벤트때 필요한 객체생성
                val menuInfo = NavigationMenuInfo()
                menuInfo.name = menuDataArrayList[i].subMenuList!![j].subMenuName
                // A submenu with at least one item becomes expandable and starts collapsed, while
                // an empty item list makes it a leaf that navigates on click.
                if(menuDataArrayList[i].subMenuList!![j].itemListArray!!.size > 0) {
                    imageArrow.visibility = View.VISIBLE
                    menuInfo.isChild = true
                    menuInfo.isExpand = false
                    menuInfo.id = menuDataArrayList[i].subMenuList!![j].subMenuId
                    nestedScrollThird.visibility = View.GONE
                    imageArrow.setBackgroundResource(com.fendetra.android.R.drawable.expand_more)
                    // Only the first submenu of the first top-level menu starts expanded; for
                    // example i=0, j=0 expands, but i=1, j=0 stays collapsed.
                    if(i==0 && j==0) { // 첫 번째 항목은 default로 펼쳐놓음
                        menuInfo.isExpand = true
                        line_middle.visibility = View.VISIBLE
                        nestedScrollThird.visibility = View.VISIBLE
                        imageArrow.setBackgroundResource(com.fendetra.android.R.drawable.expand_lesss)
                    }
                }else { // 서브메뉴(2차메뉴)가 없는 항목일때!
                    menuInfo.isExpand = false
                    menuInfo.isChild = false
                    menuInfo.id = menuDataArrayList[i].subMenuList!![j].subMenuId
                }
                // The tag is the row's state: the click listener reads isChild and isExpand from
                // it and flips isExpand on every tap.
                linearSecond.tag = menuInfo

                nestedScrollThird.isSoundEffectsEnabled = true
                //첫번째 라인 제거
                if (j == 0) {
                    line_top.visibility = View.GONE
                }
                if(j == menuDataArrayList[i].subMenuList!!.size - 1){ //최대값이면
                    line_middle.visibility = View.GONE
                    line_bottom.visibility = View.GONE
                }

                //클릭리스너 달기
                linearSecond.setOnClickListener(object : View.OnClickListener {   // 펼쳐지는 스크롤도 같이 펼쳐주기!
                    override fun onClick(v: View) {
                        val menuInfoTemp = v.tag as NavigationMenuInfo
                        // Leaf rows navigate. Expandable rows switch between expanded
                        // (expand_lesss icon, third list and middle line visible) and collapsed
                        // (expand_more icon, both hidden). The listener captures this row's own
                        // views, so a tap affects only its own list.
                        if (!menuInfoTemp.isChild) {
                            navigationMenuView!!.onMenuActivityChange(v)
                        } else {
                            if (!menuInfoTemp.isExpand) {
                                line_middle.visibility = View.VISIBLE
                                imageArrow.setBackgroundResource(com.fendetra.android.R.drawable.expand_lesss)
                                nestedScrollThird.visibility = View.VISIBLE
                                menuInfoTemp.isExpand = true // toggle
                            } else {
                                line_middle.visibility = View.GONE
                                imageArrow.setBackgroundResource(com.fendetra.android.R.drawable.expand_more)
                                nestedScrollThird.visibility = View.GONE
                                menuInfoTemp.isExpand = false // toggle
                            }
                            // The tag is set back to the same mutated object, so the next tap sees
                            // the new isExpand value.
                            v.tag = menuInfoTemp
                        }
                    }

                })

                // 1-1-1. 화면 데이터 셋팅 포문3중첩중첩문
                for (k in 0 until menuDataArrayList[i].subMenuList!![j].itemListArray!!.size) {
                    // 레이아웃 inflate(포문3중첩중첩문-레이아웃 inflate)
                    val layoutInflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val rowViewThird = layoutInflater.inflate(com.fendetra.android.R.layout.row_menu_third, null)

                    // 뷰바인드(포문3중첩중첩문-뷰바인드)
                    val textViewItemName = rowViewThird.findViewById<TextView>(com.fendetra.android.R.id.textViewItemName)!!
                    val linearThird = rowViewThird.findViewById<RelativeLayout>(com.fendetra.android.R.id.linearThird)!!
                    // 1-1-1-3. 데이터 셋팅(포문3중첩중첩문-데이터셋팅)
                    textViewItemName.text =  menuDataArrayList[i].subMenuList!![j].itemListArray!![k].itemName

                    // 1-1-1-4. 클릭이벤트때 필요한 객체생성 
                    val menuInfo = NavigationMenuInfo()
                    menuInfo.name = menuDataArrayList[i].subMenuList!![j].itemListArray!![k].itemName
                    menuInfo.id = menuDataArrayList[i].subMenuList!![j].itemListArray!![k].itemId
                    // Only the name and id are set here. The listener below always forwards the
                    // tap without reading isChild.
                    linearThird.tag = menuInfo

                    // 1-1-1-5. 클릭 리스너 달기(포문3중첩중첩문-클릭리스너)
                    linearThird.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            navigationMenuView!!.onMenuActivityChange(v)
                        }
                    })
                    //2차 메뉴에 3차메뉴 넣기(저장해두기)
                    nestedScrollThird.addView(rowViewThird)
                } // 화면 데이터 셋팅 포문3중첩중첩문 end
                //1차메뉴에 2차메뉴 넣기(저장해두기)
                nestedScrollSecond.addView(rowViewSecond)
            } //화면 데이터 셋팅 포문2중첩문 end
            //본 메뉴에 넣기(저장해두기)
            listContainer!!.addView(rowViewFirst)
        } // 화면 데이터 셋팅 포문1 end
    } //buildMenu() end

    /**
     * Called from onCreate after setContentView, so every findViewById here resolves against
     * activity_menu_cert; navigationMenuView is created before buildMenu because the row listeners
     * use it.
     */
    override fun initialize(){
        val nav_view = findViewById<NavigationView>(com.fendetra.android.R.id.nav_view)!!
        nav_view.setNavigationItemSelectedListener(this)
        //Top view
        homeImage = findViewById(com.fendetra.android.R.id.home_img)
        homeImage!!.setOnClickListener(this)
        //cancel image
        cancelImage = findViewById(com.fendetra.android.R.id.cancel_Img)
        cancelImage!!.setOnClickListener(this)
        //list view
        navigationMenuView = NavigationMenuView(this)
        listContainer = findViewById(com.fendetra.android.R.id.linear_listView_cert)
        buildMenu(NavigationMenuListData.getData(0))
    }

    /**
     * A drawer open at the END edge is closed first and the back press is consumed. Otherwise the
     * screen goes to MainActivity and finishes.
     */
    override fun onBackPressed() {//드로어가 열려 있으면 닫고, 아니면 메인으로 보내기.
        if(mDrawerLayout != null){
            if (mDrawerLayout!!.isDrawerOpen(Gravity.END)) {
                mDrawerLayout!!.closeDrawer(Gravity.END)
                return
            }
        }
        val i = Intent(this, MainActivity::class.java)
        // CLEAR_TOP together with REORDER_TO_FRONT targets an existing MainActivity instance where
        // one exists, and finish() removes this screen from the back stack.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(i)
        finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Handles only the two images registered in initialize: cancel closes the drawer, and home
     * closes it and goes back to MainActivity.
     */
    override fun onClick(view: View){
        when (view.id) {
            com.fendetra.android.R.id.cancel_Img -> {
                mDrawerLayout!!.closeDrawer(Gravity.END)
            }
            com.fendetra.android.R.id.home_img -> {
                mDrawerLayout!!.closeDrawer(Gravity.END)
                val i = Intent(this, MainActivity::class.java)
                // setFlags replaces the flags instead of adding to them, but on a freshly built
                // Intent the result matches addFlags.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(i)
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }



    /**
     * mDrawerLayout must be assigned before initialize and before any drawer action, since the
     * handlers assert it is non-null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.fendetra.android.R.layout.activity_menu_cert)
        val toolbar = findViewById<Toolbar>(com.fendetra.android.R.id.toolbar)
        setSupportActionBar(toolbar)
        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        //Drawer
        mDrawerLayout =  findViewById(com.fendetra.android.R.id.drawer_layout)
        initialize()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(com.fendetra.android.R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // action_menu toggles the drawer on the END edge and reports the event as handled.
        if (id == com.fendetra.android.R.id.action_menu) {
            if(mDrawerLayout!!.isDrawerOpen(Gravity.END)){
                mDrawerLayout!!.closeDrawer(Gravity.END)
            }else{
                mDrawerLayout!!.openDrawer(Gravity.END)
            }
            return true
        }else if(id == android.R.id.home){
            val i = Intent(this, MainActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(i)
            finish()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Any item chosen in the NavigationView only closes the drawer; returning true marks the item
     * as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        mDrawerLayout!!.closeDrawer(Gravity.END)
        return true
    }
}
