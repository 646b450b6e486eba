/*
 * Builds a left-side navigation panel with four section buttons above a scrollable, three-level
 * menu whose leaf entries open screens or web pages. The constructors store the context and call
 * initViews, which inflates the panel and wires the buttons. It then lets buildMenu fill the list,
 * append a spacer row and register the layout and scroll listeners. menuIndex is shared state:
 * button clicks set it and scroll to that section, scroll changes recompute it from row positions,
 * and both paths end in selectMenu to highlight one button. Row clicks read the NavigationMenuInfo
 * in the row's tag and either toggle a submenu or hand the id to onMenuActivityChange, which maps
 * it to an Intent.
 */
package com.fendetra.android.view.custom

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import com.fendetra.android.R
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.fido.PasscodeActivity
import com.fendetra.android.issue.CertDisissueActivity
import com.fendetra.android.issue.CertIssueActivity
import com.fendetra.android.issue.CertRenewalActivity
import com.fendetra.android.move.CertPcFromActivity
import com.fendetra.android.move.CertPcToActivity
import com.fendetra.android.move.CertPhoneFromActivity
import com.fendetra.android.move.CertPhoneToActivity
import com.fendetra.android.view.BasisActivity
import com.fendetra.android.view.CertGuideActivity
import com.fendetra.android.view.CertManageActivity
import com.fendetra.android.view.CloudGuideActivity
import com.fendetra.android.view.CustomerServiceActivity
import com.fendetra.android.view.FidoGuideActivity
import com.fendetra.android.view.FingerGuideActivity
import com.fendetra.android.view.KFidoGuideActivity
import com.fendetra.android.view.LicenseInfoActivity
import com.fendetra.android.view.PcConnectActivity
import com.fendetra.android.view.SocialActivity
import com.fendetra.android.view.TrustZoneGuideActivity
import com.fendetra.android.view.VersionInfoActivity
import com.fendetra.android.view.data.NavigationMenuListData
import com.fendetra.fidota.common.CCFido
import com.fendetra.fidota.common.Constants

/**
 * Acts as its own click listener for the four section buttons and as the one-time global layout
 * listener that sizes the trailing spacer row.
 */
class NavigationMenuView : LinearLayout, ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {

    // 인증서 버튼
    private lateinit var certButton: NavigationMenuButton

    // 생체인증 버튼
    private lateinit var fingerButton: NavigationMenuButton

    // 클라우드 버튼
    private lateinit var cloudButton: NavigationMenuButton

    // 더보기 버튼
    private lateinit var moreButton: NavigationMenuButton

    // 좌측 사이드 메뉴 스크롤 뷰
    private lateinit var scrollView: ScrollView

    // 좌측 사이드 메뉴 선형뷰
    private lateinit var menuLinearView: LinearLayout

    // 메뉴 선형뷰 ViewTreeObserver
    private var viewTreeObserver: ViewTreeObserver? = null

    // 좌측 사이드 메뉴의 리스트 인덱스
    private var menuIndex: Int = 0

    // 마지막 더미 뷰 높이 설정 완료 여부
    private var layoutDone: Boolean = false

    /**
     * Set by every constructor before initViews runs, because inflation, system-service lookups
     * and activity launches all go through it.
     */
    private var context: Context

    /**
     * Each constructor matches a standard View constructor, so the view can be created in code or
     * from XML, and all of them lead to initViews.
     */
    constructor(context: Context) : super(context) {
        this.context = context
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.context = context
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.context = context
        initViews()
    }

    /**
     * Inflates the panel without a parent and adds it as this layout's child only after buildMenu
     * has filled it. Every findViewById result is forced with !!, so a layout missing any of these
     * ids fails with a NullPointerException during construction.
     */
    private fun initViews() {

        val v = LayoutInflater.from(context).inflate(R.layout.nav_side_menu, null)
        // Resets the selection to the first section and re-arms the one-time spacer sizing in
        // onGlobalLayout.
        menuIndex = 0
        layoutDone = false

        scrollView = v.findViewById(R.id.linear_scroll)!!
        menuLinearView = v.findViewById(R.id.linear_ListView)!!

        certButton = v.findViewById(R.id.menu_cert_btn)!!
        fingerButton = v.findViewById(R.id.menu_finger_btn)!!
        cloudButton = v.findViewById(R.id.menu_cloud_btn)!!
        moreButton = v.findViewById(R.id.menu_more_btn)!!

        // All four buttons route to this view's onClick, which tells them apart by view id.
        certButton.setOnClickListener(this)
        fingerButton.setOnClickListener(this)
        cloudButton.setOnClickListener(this)
        moreButton.setOnClickListener(this)

        // The list must yield exactly four top-level sections, because the scroll listener and
        // onGlobalLayout address children 0 to 3 as sections and child 4 as the spacer.
        val mMenuList = NavigationMenuListData.getData(-1)
        buildMenu(mMenuList)

        this.addView(v)
    }

    /**
     * Creates one first-level row per list entry. Each holds its second-level rows, and each of
     * those holds its third-level rows, so the view nesting follows the data nesting. Rows are
     * inflated with no parent, so addView gives them the container's default layout params.
     */
    @SuppressLint("InflateParams")
    private fun buildMenu(mMenuList: ArrayList<NavigationMenuItems>) {
        // Guards the initial expansion so that at most one submenu starts open.
        var firstExpand = false

        for (i in mMenuList.indices) {
            // ===========================================================================================================
            // First Menu
            // ===========================================================================================================

            var rowView: View? = null
            var menuText: TextView? = null
            var firstLayout: RelativeLayout? = null
            var secondScrollView: LinearLayout? = null

            val infService = Context.LAYOUT_INFLATER_SERVICE
            val li = context.getSystemService(infService) as LayoutInflater

            rowView = li.inflate(R.layout.row_menu_first, null)
            // Sound effects are enabled on section rows and on both submenu containers, so taps on
            // them play the system click sound.
            rowView.isSoundEffectsEnabled = true

            menuText = rowView.findViewById(R.id.textViewName)!!
            firstLayout = rowView.findViewById(R.id.linearFirst)!!
            secondScrollView = rowView.findViewById(R.id.linear_scroll_second)!!

            menuText.text = mMenuList[i].menuName
            secondScrollView.isSoundEffectsEnabled = true

            // The second-level container of every section always stays visible; only third-level
            // containers collapse.
            secondScrollView.visibility = View.VISIBLE

            firstLayout.setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View) {
                    onMenuActivityChange(view)
                }
            })

            // ===========================================================================================================
            // Second Menu
            // ===========================================================================================================

            val mSecondMenuList = mMenuList[i].subMenuList
            // A null subMenuList throws here; an empty one yields a section header with no rows
            // beneath it.
            val mSecondMenuSize = mSecondMenuList!!.size

            for (j in 0 until mSecondMenuSize) {
                var subRowView: View? = null

                var subMenuText: TextView? = null
                var subMenuImageView: ImageView? = null
                var subMiddleLine: View? = null

                var secondTopLine: View? = null
                var secondBottomLine: View? = null

                var thirdScrollView: LinearLayout? = null
                var secondLayout: RelativeLayout? = null

                subRowView = li.inflate(R.layout.row_menu_second, null)

                subMenuText = subRowView!!.findViewById(R.id.textViewTitle)!!
                secondLayout = subRowView.findViewById(R.id.linearSecond)!!
                subMenuImageView = subRowView.findViewById(R.id.imageSecondArrow)!!
                thirdScrollView = subRowView.findViewById(R.id.linear_scroll_third)!!

                secondTopLine = subRowView.findViewById(R.id.view_line_top)!!
                subMiddleLine = subRowView.findViewById(R.id.view_line_middle)!!
                secondBottomLine = subRowView.findViewById(R.id.view_line_bottom)!!


                subMenuText.text = mMenuList[i].subMenuList!![j].subMenuName
                // Each second-level row gets its own NavigationMenuInfo, stored as the tag of its
                // clickable layout. The click listener later reads and updates that same object to
                // learn whether the row can expand and whether it is open.
                val menuInfo = NavigationMenuInfo()
                menuInfo.name = mMenuList[i].subMenuList!![j].subMenuName


                // Rows with at least one item become expandable headers with an arrow and a
                // collapsed third-level container. Rows with an empty item list act as links, and
                // a null item list throws.
                if (mMenuList[i].subMenuList!![j].itemListArray!!.size > 0) {
                    subMenuImageView.visibility = View.VISIBLE
                    menuInfo.isChild = true
                    menuInfo.isExpand = false
                    menuInfo.id = mMenuList[i].subMenuList!![j].subMenuId
                    thirdScrollView.visibility = View.GONE
                    subMenuImageView.setBackgroundResource(R.drawable.expand_more)

                    // Only the row at section 0, position 0 can match. If that row has items it
                    // starts open with the collapse arrow; if it has none, no submenu starts open.
                    if (i == 0 && j == 0 && !firstExpand) {
                        subMiddleLine.visibility = View.VISIBLE
                        thirdScrollView.visibility = View.VISIBLE
                        subMenuImageView.setBackgroundResource(R.drawable.expand_lesss)
                        menuInfo.isExpand = true
                        firstExpand = true
                    }

                } else {
                    menuInfo.isExpand = false
                    menuInfo.isChild = false
                    menuInfo.id = mMenuList[i].subMenuList!![j].subMenuId
                }
                secondLayout.tag = menuInfo
                thirdScrollView.isSoundEffectsEnabled = true

                // The first row hides its top line and the last row hides its middle and bottom
                // lines; a single row is both and hides all three.
                if (j == 0) {
                    secondTopLine.visibility = View.GONE
                }
                // For a section with three rows, row 0 loses its top line and row 2 loses its
                // middle and bottom lines, while row 1 keeps all three.
                if (j == mMenuList[i].subMenuList!!.size - 1) {
                    subMiddleLine.visibility = View.GONE
                    secondBottomLine.visibility = View.GONE
                }

                // The listener captures this row's own arrow, middle line and third-level
                // container, so toggling affects only this row.
                secondLayout.setOnClickListener(object : View.OnClickListener {

                    override fun onClick(view: View) {
                        val menuInfo = view.tag as NavigationMenuInfo

                        // Leaf rows launch directly. Expandable rows flip isExpand and show or
                        // hide their children, arrow icon and middle line together.
                        if (!menuInfo.isChild) {
                            onMenuActivityChange(view)
                        } else {

                            if (!menuInfo.isExpand) {
                                // Expanding shows the middle line even on the last row, where the
                                // build step hid it, and collapsing hides it again.
                                subMiddleLine.visibility = View.VISIBLE
                                subMenuImageView.setBackgroundResource(R.drawable.expand_lesss)
                                thirdScrollView.visibility = View.VISIBLE
                                menuInfo.isExpand = true
                            } else {
                                subMiddleLine.visibility = View.GONE
                                subMenuImageView.setBackgroundResource(R.drawable.expand_more)
                                thirdScrollView.visibility = View.GONE
                                menuInfo.isExpand = false
                            }
                            view.tag = menuInfo
                        }
                    }
                })

                // ===========================================================================================================
                // Third Menu
                // ===========================================================================================================

                val mThirdMenuList = mMenuList[i].subMenuList!![j].itemListArray
                val mThirdMenuSize = mThirdMenuList!!.size

                // Each item becomes a leaf row whose tag carries its id, which
                // onMenuActivityChange uses to choose the screen. An empty item list adds nothing.
                for (k in 0 until mThirdMenuSize) {
                    var themeRowView: View? = null

                    var thirdMenuText: TextView? = null
                    var thirdLayout: RelativeLayout? = null

                    themeRowView = li.inflate(R.layout.row_menu_third, null)

                    thirdMenuText = themeRowView!!.findViewById(R.id.textViewItemName)!!
                    thirdLayout = themeRowView.findViewById(R.id.linearThird)!!


                    thirdMenuText.text = mMenuList[i].subMenuList!![j].itemListArray!![k].itemName
                    val menuInfo = NavigationMenuInfo()
                    menuInfo.name = mMenuList[i].subMenuList!![j].itemListArray!![k].itemName
                    menuInfo.id = mMenuList[i].subMenuList!![j].itemListArray!![k].itemId

                    thirdLayout.tag = menuInfo

                    thirdLayout.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            onMenuActivityChange(view)
                        }
                    })
                    // Third-level rows go into this row's own container, which stays hidden until
                    // the row is expanded.
                    thirdScrollView.addView(themeRowView)
                }

                secondScrollView.addView(subRowView)
            }
            // Section rows are added in list order, and the index-based lookups in the listeners
            // depend on that order.
            menuLinearView.addView(rowView)
        }

        // A spacer row follows all sections so the last section can be scrolled up to the top
        // edge. Its height is set in onGlobalLayout once sizes are known.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dummyView = inflater.inflate(R.layout.row_menu_dummy, null)
        menuLinearView.addView(dummyView)

        // The observer is kept in a field so onGlobalLayout can unregister itself from the same
        // instance.
        viewTreeObserver = menuLinearView.viewTreeObserver
        viewTreeObserver?.addOnGlobalLayoutListener(this)

        // 스크롤 이벤트 ( 좌측 메뉴 버튼 클릭 ) + 드래그 이벤트
        val scrollListener = object : ViewTreeObserver.OnScrollChangedListener {
            // Recomputes which section is in view from the scroll offset and the section rows'
            // tops, then highlights it.
            override fun onScrollChanged() {

                val scrollY = scrollView.scrollY

                // Example with section tops 0, 800, 1600 and 2400: scrollY 100 gives index 0, 850
                // gives 1, and 2500 gives 3, since the last case has no upper bound. scrollY 400
                // matches no case and keeps the previous index, which selectMenu simply
                // re-applies.
                if (-10 < scrollY && menuLinearView.getChildAt(0).top + 150 > scrollY) {
                    menuIndex = 0
                } else if (menuLinearView.getChildAt(1).top < scrollY
                    && menuLinearView.getChildAt(1).top + 150 > scrollY
                ) {
                    menuIndex = 1
                } else if (menuLinearView.getChildAt(2).top < scrollY
                    && menuLinearView.getChildAt(2).top + 150 > scrollY
                ) {
                    menuIndex = 2
                } else if (menuLinearView.getChildAt(3).top <= scrollY) {
                    menuIndex = 3
                }
                selectMenu(menuIndex)
            }
        }

        // The scroll listener is attached on the first touch, so scroll changes before any touch,
        // including those from onClick, do not reach it; onClick highlights its button itself.
        scrollView.setOnTouchListener(object : View.OnTouchListener {

            private var scrollObserver: ViewTreeObserver? = null
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (scrollObserver == null) {
                    scrollObserver = scrollView.viewTreeObserver
                    scrollObserver?.addOnScrollChangedListener(scrollListener)

                } else {
                    // An observer can stop being alive when the view tree changes, so a dead one
                    // is swapped for the scroll view's current observer before listening again.
                    if (scrollObserver?.isAlive != true) {
                        scrollView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
                        scrollObserver = scrollView.viewTreeObserver
                        scrollObserver?.addOnScrollChangedListener(scrollListener)
                    }
                }
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls
                // normally.
                return false
            }
        })
    }


    /**
     *  @param index 좌측 사이드 메뉴 타이틀 선택 인덱스
     */
    private fun selectMenu(index: Int) {
        // For indexes 0 to 3, exactly one of the four buttons ends up selected; any other index
        // leaves the buttons unchanged.
        when (index) {
            0 -> {
                certButton.setMenuSelected(true)
                fingerButton.setMenuSelected(false)
                cloudButton.setMenuSelected(false)
                moreButton.setMenuSelected(false)
            }
            1 -> {
                certButton.setMenuSelected(false)
                fingerButton.setMenuSelected(true)
                cloudButton.setMenuSelected(false)
                moreButton.setMenuSelected(false)
            }
            2 -> {
                certButton.setMenuSelected(false)
                fingerButton.setMenuSelected(false)
                cloudButton.setMenuSelected(true)
                moreButton.setMenuSelected(false)
            }
            3 -> {
                certButton.setMenuSelected(false)
                fingerButton.setMenuSelected(false)
                cloudButton.setMenuSelected(false)
                moreButton.setMenuSelected(true)
            }
        }
    }

    /**
     * An unrecognised id leaves menuIndex unchanged, so the list scrolls back to the previously
     * selected section.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.menu_cert_btn -> menuIndex = 0
            R.id.menu_finger_btn -> menuIndex = 1
            R.id.menu_cloud_btn -> menuIndex = 2
            R.id.menu_more_btn -> menuIndex = 3
            else -> {}
        }
        // The scroll target is the top of the section row at menuIndex. The spacer lets this reach
        // the last section even when the content below it is shorter than the viewport.
        val y = menuLinearView.getChildAt(menuIndex).top
        scrollView.scrollTo(0, y)

        selectMenu(menuIndex)
    }

    /**
     * Runs after layout, when the scroll view's height is known, and sizes the spacer only once.
     */
    override fun onGlobalLayout() {
        if (!layoutDone) {
            layoutDone = true

            val layoutParams = menuLinearView.getChildAt(4).layoutParams
            // The spacer plus the last section together fill one viewport, so the last section's
            // top can reach the top edge. For example, a 1200-pixel scroll view and a 500-pixel
            // last section give a 700-pixel spacer.
            layoutParams.height = scrollView.height - menuLinearView.getChildAt(3).height
            menuLinearView.getChildAt(4).layoutParams = layoutParams
            // Removing a listener from a dead observer throws, so isAlive is checked first. If
            // removal is skipped, layoutDone still blocks a second run.
            if (viewTreeObserver?.isAlive == true) {
                viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        }
    }

    // 좌측 메뉴 버튼 이벤트
    fun onMenuActivityChange(view: View) {
        // Maps the id in the tapped row's tag to an Intent. A missing tag, a null id, an unknown
        // id or one of the cloud ids leaves intent null, so nothing launches; a tag of another
        // type throws ClassCastException.
        val menuInfo = view.tag as NavigationMenuInfo?
        var intent: Intent? = null

        val viewName = menuInfo?.id
        if (viewName != null) {
            when (viewName) {
                "menu_cert_apply" -> {
                    // Opens the application page in whichever app handles the URI, and also passes
                    // the menu id and a fixed label to sendEventFirebaseAnalytics before
                    // launching.
                    val uri = Uri.parse("http://m.vendor.example/apply_app3.jsp")
                    intent = Intent(Intent.ACTION_VIEW, uri)
                    FendetraSign.sendEventFirebaseAnalytics("menu_cert_apply", "request_certificate")
                }
                "menu_cert_issue" -> {
                    // 공동인증서 발급
                    intent = Intent(context, CertIssueActivity::class.java)
                }
                "menu_cert_renewal" -> {
                    // 공동인증서 갱신
                    intent = Intent(context, CertRenewalActivity::class.java)
                }
                "menu_cert_abolition" -> {
                    // 공동인증서 폐기
                    intent = Intent(context, CertDisissueActivity::class.java)
                }
                "menu_cert_pc_from" -> {
                    intent = Intent(context, CertPcFromActivity::class.java)
                }
                "menu_cert_pc_to" -> {
                    intent = Intent(context, CertPcToActivity::class.java)
                }
                "menu_cert_phone_from" -> {
                    intent = Intent(context, CertPhoneFromActivity::class.java)
                }
                "menu_cert_phone_to" -> {
                    intent = Intent(context, CertPhoneToActivity::class.java)
                }
                "menu_cert_guide" -> {
                    // 공동인증서 이용가이드
                    intent = Intent(context, CertGuideActivity::class.java)
                }
                "menu_cert_manage" -> {
                    // 스마트폰 공동인증서 관리
                    intent = Intent(context, CertManageActivity::class.java)
                }
                "menu_pin_register" -> {
                    intent = Intent(context, PasscodeActivity::class.java).apply {
                        // Registering and deleting use the "PASSCODE_TYPE" extra, which PasscodeManager reads, with 200 and 205.
                        // Changing the PIN passes a different set of keys.
                        putExtra("PASSCODE_TYPE", 200)
                    }
                }
                "menu_pin_change" -> {
                    intent = Intent(context, PasscodeActivity::class.java).apply {
                        // Unlike registration, the change mode also hands PasscodeActivity the
                        // retry limit from CCFido, the stored user name and a data mode value.
                        putExtra("MAX_AUTH_COUNT", CCFido.getInstance().getMaxAuthErrorCount())
                        putExtra("USER_NAME", Constants.getUserName())
                        putExtra("PASSCODE_DATA_MODE", 10001)
                        putExtra("PASSCODE_TYPE", 202)
                    }
                }
                "menu_pin_delete" -> {
                    intent = Intent(context, PasscodeActivity::class.java).apply {
                        // The user's key checks the entered PIN before it is deleted, as in a change.
                        putExtra("USER_NAME", Constants.getUserName())
                        putExtra("PASSCODE_TYPE", 205)
                    }
                }
                "menu_finger_guide" -> {
                    intent = Intent(context, FingerGuideActivity::class.java)
                    // Each guide screen receives its own menu id under the key "value".
                    intent.putExtra("value", "menu_finger_guide")
                }
                "menu_fido_guide" -> {
                    intent = Intent(context, FidoGuideActivity::class.java)
                    intent.putExtra("value", "menu_fido_guide")
                }
                "menu_trustzone_guide" -> {
                    intent = Intent(context, TrustZoneGuideActivity::class.java)
                    intent.putExtra("value", "menu_trustzone_guide")
                }
                "menu_kfido_guide" -> {
                    intent = Intent(context, KFidoGuideActivity::class.java)
                    intent.putExtra("value", "menu_kfido_guide")
                }
                // 아래 클라우드 메뉴는 이동할 화면이 없음
                "menu_cloud_cert_register" -> {
                }
                "menu_cloud_cert_show" -> {
                }
                "menu_cloud_cert_delete" -> {
                }
                "menu_cloud_cert_record" -> {
                }
                "menu_cloud_member_register" -> {
                }
                "menu_cloud_member_change" -> {
                }
                "menu_cloud_guide" -> {
                    intent = Intent(context, CloudGuideActivity::class.java)
                }
                "menu_pc_connect" -> {
                    intent = Intent(context, PcConnectActivity::class.java)
                }
                "menu_more_sns_info" -> {
                    intent = Intent(context, SocialActivity::class.java)
                }
                "menu_more_customer_service" -> {
                    intent = Intent(context, CustomerServiceActivity::class.java)
                }
                "menu_more_version_info" -> {
                    intent = Intent(context, VersionInfoActivity::class.java)
                }
                "menu_more_personal_info_policy" -> {
                    // The policy page opens in an external viewer, and this is the only entry that
                    // adds FLAG_ACTIVITY_NEW_TASK.
                    intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/glca/01_5_05.jsp"))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                "menu_more_open_source_license" -> {
                    intent = Intent(context, LicenseInfoActivity::class.java)
                }
                else -> {
                }
            }
        }

        // Every launched intent, web ones included, gets FLAG_ACTIVITY_REORDER_TO_FRONT, so an
        // activity already in the task is brought forward instead of being created again.
        if (null != intent) {
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                // The fade transition is applied when context is an Activity (CloudMenuActivity
                // is an AppCompatActivity, not a BasisActivity); otherwise it is skipped.
                context.startActivity(intent)
                (context as? Activity)?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

            } catch (e: ActivityNotFoundException) {
                // If no activity can handle the intent, a long toast asks the user to try again
                // later instead of the app crashing.
                Toast.makeText(context, "이동하려는 페이지를 찾을 수 없습니다.\n잠시 후에 다시 시도해 주세요.", Toast.LENGTH_LONG).show()
            }
        }
    }
}
