package app.auth

import app.crypto.CertStore
import app.crypto.DataEntry
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * CertViewModel.revokeCert's job: CMP revocation of the certificate at the CA host and port, signed
 * with its key under the password; StatusMessageCoroutine shows the outcome on the main thread.
 */
class RevokeCertCoroutine(
    private val ip: String,
    private val port: Int,
    private val cert: DataEntry,
    private val pw: String,
    private val viewModel: CertViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var error: String? = null
        try {
            val core = CertStore.getInstance().core
            if (!core.revokeCertificate(ip, port, cert.parent?.payload, cert.payload, cert.readPreview(), pw.toByteArray())) {
                error = core.lastError
            }
        } catch (e: Exception) {
            error = e.message ?: e.toString()
        }
        withContext(Dispatchers.Main) {
            StatusMessageCoroutine(null, viewModel, error).invokeSuspend(Unit)
        }
    }
}
