/*
 * Builds long-lasting Toasts placed near the top of the screen, and updates a custom Toast view to
 * show the state of five password rules. The view-based make leaves showing the Toast to the
 * caller, while the message-based make shows it at once. setRuleCorrect shows the Toast, resets
 * all five rule rows, and then flags each rule for which CheckPassword.RULE.isComb returns true
 * for the given value.
 */
package com.fendetra.android.util

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.fendetra.android.R

object ModelessPopup {

    fun make(context: Context, view: View): Toast {
        val t = Toast(context)
        // Gravity offsets are in pixels, so the Toast sits 10 pixels below the top edge.
        t.setGravity(Gravity.TOP, 0, 10)
        t.duration = Toast.LENGTH_LONG
        t.view = view

        return t
    }

    fun make(context: Context, message: String): Toast {
        val t = Toast.makeText(context, message, Toast.LENGTH_LONG)
        t.setGravity(Gravity.TOP, 0, 10)
        t.show()
        return t
    }

    fun setRuleCorrect(toast: Toast?, migrationCheckPassword: Int) {
        if (toast == null) return
        toast.show()

        // 기존 OK 이미지로 변경
        for (i in 1..5)
            // Every row first goes back to the ok icon, so a row flagged on an earlier keystroke
            // is cleared before the rows are flagged again.
            applyRuleIcon(toast, i, false)

        if (CheckPassword.RULE.LengthMin10.isComb(migrationCheckPassword))
            applyRuleIcon(toast, 1, true)

        if (CheckPassword.RULE.Combination3Types.isComb(migrationCheckPassword))
            applyRuleIcon(toast, 2, true)

        if (CheckPassword.RULE.NotAllowedCharacters.isComb(migrationCheckPassword))
            applyRuleIcon(toast, 3, true)

        if (CheckPassword.RULE.NotAllowed3Repeats.isComb(migrationCheckPassword))
            applyRuleIcon(toast, 4, true)

        if (CheckPassword.RULE.NotAllowed3Sequence.isComb(migrationCheckPassword))
            applyRuleIcon(toast, 5, true)

    }

    private fun applyRuleIcon(toast: Toast?, ruleCount: Int, value: Boolean) {
        if (toast == null) return
        val view = toast.view ?: return
        // Rows 1 to 5 map to the five text views of the custom layout. Any other number, or a
        // Toast with no custom view, leaves the Toast unchanged.
        val vId = when (ruleCount) {
            1 -> R.id.toast_popup_text1
            2 -> R.id.toast_popup_text2
            3 -> R.id.toast_popup_text3
            4 -> R.id.toast_popup_text4
            5 -> R.id.toast_popup_text5
            else -> null
        } ?: return
        if (value) {
            // A flagged rule gets the password_rule_nok icon and an unflagged rule gets
            // password_rule_ok, both drawn at the left of the text.
            view.findViewById<TextView>(vId)?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_rule_nok, 0, 0, 0)
        } else {
            view.findViewById<TextView>(vId)?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_rule_ok, 0, 0, 0)
        }
    }
}
