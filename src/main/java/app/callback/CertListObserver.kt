/*
 * Reacts to values pushed to the certificate-list activity, with behaviour chosen by the kind
 * given at construction. Kind 0 refreshes the adapter and switches between the list and an
 * empty-state message. Kind 1 applies the value as the progress bar's visibility. Any other kind
 * shows an error dialog built from the view model's message and detail text. It returns Unit.
 */
package app.callback

import android.view.View
import app.crypto.DataEntry
import com.fendetra.ccia.R
import com.fendetra.ccia.ui.activity.CertListActivity

class CertListObserver(val activity: CertListActivity, val kind: Int) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                // The value is only type-checked here; the empty test below reads the view model's
                // certificate list instead.
                value as List<*>
                activity.adapter.notifyDataSetChanged()
                if ((activity.viewModel.certificates.value as List<DataEntry>).isEmpty()) {
                    activity.binding.recyclerView.visibility = View.INVISIBLE
                    activity.binding.statusText.visibility = View.VISIBLE
                    activity.binding.statusText.setText(R.string.msg_cert_empty)
                } else {
                    activity.binding.recyclerView.visibility = View.VISIBLE
                    activity.binding.statusText.visibility = View.GONE
                }
                activity.binding.progressBar.visibility = View.GONE
            }
            // The value must be a View visibility constant, because a null value throws at the
            // non-null assertion.
            1 -> activity.binding.progressBar.visibility = (value as Int?)!!
            else -> {
                val errorRes = value as Int?
                if (errorRes == null || errorRes != -1) {
                    activity.dismissSecondaryDialog()
                    val messageId = activity.viewModel.messageText.value as Int?
                    val msg = StringBuilder()
                        .append(if (messageId != null) activity.getString(messageId) else null)
                        .append('\n')
                        .append(activity.viewModel.detailText.value ?: "")
                        .toString()
                    PasscodeActivity2.showSimpleDialog(
                        activity, activity.mOperation.title, msg,
                        DialogClickListener2(activity, 0), null, null, 116
                    )
                }
            }
        } // when(kind)
        return Unit
    }

} // class CertListObserver
