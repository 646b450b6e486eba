/*
 * Builds a navigation menu entry by inflating the nav_menu_button layout into this LinearLayout
 * and caching its layout, image and text views. Constructors that take attributes then read the
 * NavigationMenuButton styleable for the icon, the label and the initial selected state. The
 * selected look shows the image on white with menuSelect text. The unselected look hides the image
 * over menuBackground with menuNormal text, and setMenuSelected switches between the two looks at
 * run time. initViews must run first, because the styling code dereferences the cached views with
 * !!.
 */
package com.fendetra.android.view.custom

import android.content.Context
import android.content.res.TypedArray
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fendetra.android.R

class NavigationMenuButton : LinearLayout {
    private var menuLayout: LinearLayout? = null
    private var menuImage: ImageView? = null
    private var menuText: TextView? = null

    /**
     * Without attributes, only the inflated layout's own defaults apply, and no icon, label or
     * colors are set here.
     */
    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
        readAttributes(attrs)
    }

    /**
     * Passes 0 as defStyleRes, so only the theme attribute defStyleAttr can supply fallback
     * styling.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
        readAttributesWithStyle(attrs, defStyleAttr)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        // setTypeArray reads the array and then recycles it, so nothing may touch the array after
        // this call.
        context.obtainStyledAttributes(attrs, R.styleable.NavigationMenuButton).apply { run { setTypeArray(this) } }
    }

    private fun readAttributesWithStyle(attrs: AttributeSet?, defStyle: Int) {
        context.obtainStyledAttributes(attrs, R.styleable.NavigationMenuButton, defStyle, 0)
            .apply { run { setTypeArray(this) } }
    }

    private fun initViews() {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).let {
            // attachToRoot is false, so inflate returns the layout's root, which addView then
            // attaches to this view.
            addView(it.inflate(R.layout.nav_menu_button, this, false))
        }

        menuLayout = findViewById(R.id.menu_layout)
        menuImage = findViewById(R.id.menu_img)
        menuText = findViewById(R.id.menu_text)
    }

    private fun setTypeArray(typedArray: TypedArray) {

        val sdkVersion = Build.VERSION.SDK_INT

        // styleable indices: 0 = selected flag, 1 = image, 2 = text
        val imageId = typedArray.getResourceId(1, R.drawable.menu_cert)
        // If the image attribute at index 1 is unset, getResourceId returns the default
        // R.drawable.menu_cert.
        menuImage!!.setImageResource(imageId)

        // An unset label yields null, which leaves the TextView empty.
        val text = typedArray.getString(2)
        menuText!!.text = text

        val selected = typedArray.getBoolean(0, false)
        if (selected) {
            menuImage!!.visibility = View.VISIBLE
            // The Theme overload of getColor needs API 23 (M), so older devices use the
            // single-argument form.
            if (sdkVersion >= Build.VERSION_CODES.M) {
                menuLayout!!.setBackgroundColor(resources.getColor(R.color.white, context.theme))
                menuText!!.setTextColor(resources.getColor(R.color.menuSelect, context.theme))
            } else {
                menuLayout!!.setBackgroundColor(resources.getColor(R.color.white))
                menuText!!.setTextColor(resources.getColor(R.color.menuSelect))
            }
        } else {
            menuImage!!.visibility = View.GONE
            if (sdkVersion >= Build.VERSION_CODES.M) {
                menuLayout!!.setBackgroundColor(resources.getColor(R.color.menuBackground, context.theme))
                menuText!!.setTextColor(resources.getColor(R.color.menuNormal, context.theme))
            } else {
                menuLayout!!.setBackgroundColor(resources.getColor(R.color.menuBackground))
                menuText!!.setTextColor(resources.getColor(R.color.menuNormal))
            }
        }

        typedArray.recycle()
    }

    /**
     * Reapplies only the selected or unselected look from setTypeArray and leaves the icon and
     * label as they were set; every constructor runs initViews first, so the views exist.
     */
    fun setMenuSelected(selected: Boolean) {

        val sdkVersion = Build.VERSION.SDK_INT

        if (selected) {
            menuImage!!.visibility = View.VISIBLE
            if (sdkVersion >= Build.VERSION_CODES.M) {
                menuLayout!!.setBackgroundColor(resources.getColor(R.color.white, context.theme))
                menuText!!.setTextColor(resources.getColor(R.color.menuSelect, context.theme))
            } else {
                menuLayout!!.setBackgroundColor(resources.getColor(R.color.white))
                menuText!!.setTextColor(resources.getColor(R.color.menuSelect))
            }
        } else {
            menuImage!!.visibility = View.GONE
            if (sdkVersion >= Build.VERSION_CODES.M) {
                menuLayout!!.setBackgroundColor(resources.getColor(R.color.menuBackground, context.theme))
                menuText!!.setTextColor(resources.getColor(R.color.menuNormal, context.theme))
            } else {
                menuLayout!!.setBackgroundColor(resources.getColor(R.color.menuBackground))
                menuText!!.setTextColor(resources.getColor(R.color.menuNormal))
            }
        }
    }
}
