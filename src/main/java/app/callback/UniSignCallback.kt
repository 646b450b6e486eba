/*
 * Reacts to UniSignActivity's observed values, one reaction per instance chosen by kind. Kind 0
 * refreshes the certificate list and its empty state, and kind 1 applies a progress-bar
 * visibility. Other kinds take a result code and, unless it is -1, dismiss the secondary dialog.
 * The code is then either returned at once through finishWithResult or shown in a confirmation
 * dialog, depending on the view model's isVisible value.
 */
package app.callback

import android.view.View
import com.fendetra.ccia.ui.activity.UniSignActivity

/**
 * UniSignActivity 의 관찰 콜백.
 * kind 0: 인증서 목록 갱신, 1: 진행 표시 변경, 그 외: 결과 처리.
 */
class UniSignCallback(val activity: UniSignActivity, val kind: Int) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        val activity = this.activity
        when (kind) {
            0 -> {
                // 목록이 비어 있으면 안내 문구를 표시한다
                with (activity) {
                    certAdapter?.notifyDataSetChanged()
                    // certificates.value must be a non-null List, or the cast throws.
                    if ((viewModel.certificates.value as List<*>).isNotEmpty()) {
                        binding.recyclerView.visibility = View.VISIBLE
                        binding.statusText.visibility = View.GONE
                    } else {
                        binding.recyclerView.visibility = View.INVISIBLE
                        binding.statusText.visibility = View.VISIBLE
                        binding.statusText.setText(2131951965)
                    }
                    binding.progressBar.visibility = View.GONE
                }
            }
            1 -> {
                with (activity) {
                    // p1 must be an Int visibility value.
                    binding.progressBar.visibility = p1 as Int
                }
            }
            else -> {
                // -1 이외의 결과 코드만 처리한다
                val which = p1 as Int?
                with (activity) {
                    if (which != null && which == -1) {
                        return@with
                    }

                    dismissSecondaryDialog()
                    // The message is built before the branch, but it is used only when a dialog is
                    // shown.
                    val message = "${(viewModel.messageText.value as Int?)?.let { getString(it) }}\n${viewModel.detailText.value ?: ""}"
                    // When isVisible is not 1 the activity finishes with the code right away and
                    // shows no dialog; the code must be non-null here.
                    if (viewModel.isVisible.value != 1) {
                        finishWithResult(which!!, null)
                    } else {
                        // ConfirmDialogListener receives the message and the code, so the code is
                        // passed on only after the user answers the dialog.
                        PasscodeActivity2.showSimpleDialog(
                            this, mOperation.title, message,
                            ConfirmDialogListener(message, this, which, 2), null, null, 116
                        )
                    }
                }
            }
        }
    }
}
