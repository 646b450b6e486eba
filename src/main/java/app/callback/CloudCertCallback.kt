/*
 * Runs one of two cloud-certificate requests for CloudCertListActivity when called with two
 * strings, chosen by kind. Kind 0 treats the pair as password and PIN and imports the certificate
 * at index. Any other kind treats the pair as old PIN and new PIN and changes that certificate's
 * PIN. Both paths act only while the activity's viewModel reports a connection, and they hand
 * onDone and onError to the client as its completion callbacks.
 */
package app.callback

import com.fendetra.ccia.ui.activity.CloudCertListActivity
import com.seltavel.cloud.models.Certificate
import java.util.function.BiConsumer
import java.util.function.Consumer
import app.auth.ServerMode

/**
 * 클라우드 인증서 요청 콜백.
 * kind 0: 인증서 가져오기(비밀번호, PIN), 그 외: PIN 변경(이전 PIN, 새 PIN).
 */
class CloudCertCallback(val activity: CloudCertListActivity, val index: Int, val onDone: Runnable, val onError: Consumer<*>, val kind: Int) : BiConsumer<Any?, Any?> {

    /**
     * The arguments must be Strings, onDone a SuccessCallback and onError an ErrorCallback, or the
     * casts throw ClassCastException before any request starts.
     */
    override fun accept(p1: Any?, p2: Any?) {
        val index = this.index
        val onError = this.onError
        val onDone = this.onDone
        val activity = this.activity
        when (kind) {
            0 -> {
                val password = p1 as String
                val pin = p2 as String
                val done = onDone as SuccessCallback
                val error = onError as ErrorCallback
                with(activity) {
                    // The dialog is shown before the connection check, so it still appears when no
                    // import is sent.
                    showMessageDialog(mOperation.title, getString(2131951980))
                    val ph = viewModel
                    // When there is no connection, or client is null, nothing is sent and neither
                    // done nor error is called.
                    if (ph.isConnected()) {
                        val serverType = ServerMode.SERVER
                        val certificate = ph.getCertificate(index) as Certificate
                        // All four key parts of the stored Certificate go to the client together
                        // with the user's password and PIN.
                        ph.client?.importCertificate(
                            certificate.certificate, certificate.key,
                            certificate.kmCertificate, certificate.kmKey,
                            password, pin,
                            done, error
                        )
                    }
                }
            }
            else -> {
                val oldPin = p1 as String
                val newPin = p2 as String
                val done = onDone as SuccessCallback
                val error = onError as ErrorCallback
                with(activity) {
                    setProgressVisibility(0)
                    val ph = viewModel
                    if (ph.isConnected()) {
                        val info = ph.getCertificate(index)
                        // The single certificate id is wrapped in a one-element array, so each
                        // call changes the PIN of exactly one certificate.
                        ph.client?.changePin(arrayOf(info.id), oldPin, newPin, done, error)
                    }
                }
            }
        }
    }
}
