/*
 * Shows a translucent dialog without a title bar over a dimmed screen, built from the popup_dialog
 * layout, that asks for consent before opening an external page. The consent constructor sets a
 * close listener that dismisses the dialog. It also sets a confirm listener that opens the URI
 * given by DreamSecurity, or shows a Toast when the box is unchecked or no app can open the page.
 * onCreate dims the window, inflates the layout, finds the buttons and the checkbox, and then
 * binds the listeners.
 */
package com.fendetra.android.util

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.Toast

import com.fendetra.android.R
import com.fendetra.android.ad.DreamSecurity

class PopupDialog : Dialog {
    private var confirmButton: Button? = null
    private var closeButton: Button? = null
    private var confirmListener: View.OnClickListener? = null
    private var closeListener: View.OnClickListener? = null
    private var agreeCheckBox: CheckBox? = null

    constructor(context: Context) : super(context, android.R.style.Theme_Translucent_NoTitleBar)

    constructor(context: Context, title: String, singleListener: View.OnClickListener)
            : super(context, android.R.style.Theme_Translucent_NoTitleBar) {
        this.closeListener = singleListener
    }

    constructor(context: Context, title: String?, content: String?, extra: String?, paramNetworkoper: String)
            : super(context, android.R.style.Theme_Translucent_NoTitleBar) {
        this.closeListener = View.OnClickListener { dismiss() }

        this.confirmListener = View.OnClickListener {
            // agreeCheckBox is set by findViews during onCreate, so this listener depends on
            // clicks arriving only after the layout is inflated.
            if (agreeCheckBox!!.isChecked) {
                try {
                    val internetIntent = Intent(Intent.ACTION_VIEW)
                    val uri = DreamSecurity().getUri(paramNetworkoper, extra)
                    internetIntent.data = uri
                    context.startActivity(internetIntent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(context, "이동하려는 페이지를 찾을 수 없습니다.\n잠시 후에 다시 시도해 주세요.", Toast.LENGTH_LONG).show()
                }
            } else {
                Toast.makeText(context, "[개인정보 제공 동의] 동의 메뉴에 체크 하신 후 확인 버튼을 눌러 주세요.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val lpWindow = WindowManager.LayoutParams()
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        lpWindow.dimAmount = 0.8f
        // Replacing the window attributes with new LayoutParams turns on dim-behind at 80 percent.
        this.window!!.attributes = lpWindow

        setContentView(R.layout.popup_dialog)
        findViews()
        // findViews has to run after setContentView, because findViewById searches the inflated
        // layout, and before binding, which uses the buttons it finds.
        bindListeners(closeListener, confirmListener)
    }

    private fun findViews() {
        confirmButton = findViewById(R.id.bt_confirm) as Button?
        closeButton = findViewById(R.id.bt_close) as Button?
        agreeCheckBox = findViewById(R.id.cbAgree) as CheckBox?
    }

    private fun bindListeners(closeListener: View.OnClickListener?, confirmListener: View.OnClickListener?) {
        // Only the consent constructor sets both listeners. After the other constructors, neither
        // button gets a handler here.
        if (closeListener == null || confirmListener == null) return  // popup msg with only close button

        confirmButton!!.setOnClickListener(confirmListener)
        closeButton!!.setOnClickListener(closeListener)
    }

}
