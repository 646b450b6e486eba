/*
 * Reacts to KFidoActivity's observed values, one reaction per instance chosen by kind. Kind 0
 * refreshes the certificate list and swaps between the list and the empty-state text. Kind 1
 * applies a progress-bar visibility value. Any other kind takes a result code, dismisses the
 * secondary dialog and, when the view model's isVisible equals 1, shows a message built from the
 * view model's texts.
 */
package app.callback

import android.view.View
import com.fendetra.ccia.ui.activity.KFidoActivity

/**
 * KFidoActivity 의 관찰 콜백.
 * kind 0: 인증서 목록 갱신, 1: 진행 표시 변경, 그 외: 결과 알림.
 */
class KFidoCallback(
    val activity: KFidoActivity,
    /** 콜백 종류 */
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val activity = this.activity
        when (kind) {
            0 -> {
                with (activity) {
                    adapter?.notifyDataSetChanged()
                    // certificates.value must be a non-null List here, or the cast throws.
                    if ((viewModel.certificates.value as List<*>).isNotEmpty()) {
                        binding.recyclerView.visibility = View.VISIBLE
                        binding.statusText.visibility = View.GONE
                    }
                    else {
                        binding.recyclerView.visibility = View.INVISIBLE
                        binding.statusText.visibility = View.VISIBLE
                        binding.statusText.setText(2131951965)
                    }
                    // The progress bar is hidden after every list refresh, whether or not the list
                    // is empty.
                    binding.progressBar.visibility = View.GONE
                }
            }
            1 -> {
                with (activity) {
                    // p1 must be an Int visibility value such as View.GONE.
                    binding.progressBar.visibility = p1 as Int
                }
            }
            else -> {
                // -1 이외의 결과 코드만 처리한다
                val codeConfirm = p1 as Int?
                with (activity) {
                // A null code does not return here, so it still dismisses the dialog and may show
                // the message.
                if (codeConfirm != null && codeConfirm == -1)
                    return@with

                dismissSecondaryDialog()

                // The first line is the string resource named by messageText; the second is
                // detailText, or empty when detailText is null.
                val message = "${(viewModel.messageText.value as Int?)?.let { getString(it) }}\n${viewModel.detailText.value ?: ""}"
                // When isVisible is not 1 the only effect is the dismissed dialog.
                if (viewModel.isVisible.value == 1) {
                    PasscodeActivity2.showSimpleDialog(
                        this, getString(2131951815),
                        message, null, null, null, 124
                    )
                }
                }
            }
        }
    }
}
