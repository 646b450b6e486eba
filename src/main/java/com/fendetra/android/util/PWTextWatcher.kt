/*
 * Checks the password again after every edit and passes the CheckPassword result for RULE.None to
 * ModelessPopup, so the rule Toast follows the typing. Only the constructor that takes a Toast
 * stores one. With the other constructors, setRuleCorrect receives null and returns at once.
 */
package com.fendetra.android.util

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast

import com.fendetra.android.common.CommonConstants.FuncType

class PWTextWatcher : TextWatcher {

    private var toast: Toast? = null
    private var edited: Int = 0
    private var type: FuncType = FuncType.NONE;

    constructor(context: Context, alertTitleStr: String) {
    }

    constructor(context: Context, alertTitleStr: String, type: FuncType) {
    }

    constructor(context: Context, toast: Toast) {
        this.toast = toast
    }

    override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(text: Editable) {
        ModelessPopup.setRuleCorrect(toast,
                CheckPassword.checkRule(text.toString(), CheckPassword.RULE.None))

        /// 입력 가능한 문자열인지 확인
        for (i in 0 until text.length) {
            if (!isAllowedChar(text[i])) {
                break
            }
        }

        if (edited == 0) {
            edited = 1
        }
    }

    private fun isAllowedChar(char:Char) : Boolean {
        if (char in 'a'..'z') return true
        if (char in 'A'..'Z') return true
        if (char in '0'..'9') return true
        // Besides ASCII letters and digits, only the space and the listed punctuation pass. A
        // result from indexOf greater than -1 means the character is in the list.
        return "!@#\$%^&*()`~ []{}/?<>-_=+,.:;".indexOf(char.toString(), 0) > -1
    }
}
