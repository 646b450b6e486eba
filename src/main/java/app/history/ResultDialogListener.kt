/*
 * Dialog button handler that sets the owning fragment's activity result. With kind 0 it reports a
 * cancel with resultState 0, and the activity finishes only when showPopUpAd returns true. Any
 * other kind reports resultState 1 with the message_success text and always finishes the activity.
 */
package app.history

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import com.fendetra.ccia.R
import com.fendetra.ccia.ui.activity.CertMoveActivity

class ResultDialogListener(
    val owner: BaseSigningFragment,
    val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                val resultIntent = Intent()
                resultIntent.putExtra("resultState", 0)

                (owner.activity as CertMoveActivity).let {
                    it.setResult(Activity.RESULT_CANCELED, resultIntent)
                    // When showPopUpAd returns false the activity stays open, with the cancel
                    // result already set.
                    if (it.showPopUpAd()) {
                        it.finish()
                    }
                }
            }

            else -> {
                val resultIntent = Intent()
                resultIntent.putExtra("resultState", 1)
                resultIntent.putExtra("result", owner.getString(R.string.message_success))

                // Safe calls make both steps do nothing when the fragment is no longer attached to
                // an activity.
                owner.activity?.setResult(Activity.RESULT_FIRST_USER, resultIntent)
                owner.activity?.finish()
            }
        }
    }
}
