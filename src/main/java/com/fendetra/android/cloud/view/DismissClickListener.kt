/*
 * A stateless shared click handler that closes whichever dialog invoked it, whatever button was
 * pressed.
 */
package com.fendetra.android.cloud.view

import android.content.DialogInterface

/**
 * 다이얼로그를 닫는 용도의 리스너입니다.
 */
internal object DismissClickListener : DialogInterface.OnClickListener {
    // 기존 Dialog 창을 닫습니다.
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
