/*
 * Closes whichever dialog was clicked, whatever the button, through one shared listener instance.
 */
package com.fendetra.android.fido

import android.content.DialogInterface

internal class DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    companion object {
        /**
         * The listener holds no state, so one instance can be reused across dialogs.
         */
        val DISMISS_LISTENER = DismissDialogListener()
    }
}
