/*
 * Stores each exported certificate, with its key material, under one password in FileRegistry.
 * Each outcome is reported separately to installResult on the main dispatcher.
 */
package app.auth

import app.crypto.FileRegistry
import app.fido.log.Logger
import com.seltavel.cloud.models.ExportedCertificate
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CertificateViewModel.installCertificates(
    certInfos: Array<ExportedCertificate>,
    password: String
) {
    // A failure on one certificate does not stop the loop, and an empty array leads to no
    // installResult call at all.
    for (certInfo in certInfos) {
        var error: String? = null
        try {
            val entry = FileRegistry.getInstance()
                .storeUserCertificate(
                    password,
                    certInfo.certificate,
                    certInfo.key, certInfo.kmCertificate, certInfo.kmKey
                )
            // Each stored entry becomes the selection, so after the loop the last certificate
            // stored successfully stays selected.
            FileRegistry.getInstance().selected = entry
        } catch (e: Exception) {
            error = e.message ?: e.toString()
            Logger.error(simpleName, e.toString())
            e.printStackTrace()
        }
        withContext(Dispatchers.Main) {
            installResult(error)
        }
    }
}

/** Stores the exported certificates, as CloudTaskBiConsumer launches it. */
class InstallCertificatesCoroutine(
    private val certInfos: Array<ExportedCertificate>,
    private val password: String,
    private val viewModel: CertificateViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.installCertificates(certInfos, password)
}
