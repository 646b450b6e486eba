package app.auth

import app.crypto.CertStore
import app.crypto.DataEntry
import app.crypto.FileRegistry
import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * CertViewModel.updateCert's job: CMP renewal of the certificate at the CA host and port; the
 * renewed certificate and keys replace the entry's files and become the current entry.
 * SetEnabledStatusJob shows the outcome on the main thread.
 */
class ResetKeyStore(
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
            val cmpHandle = core.updateCertificateNoConf(ip, port, cert.parent?.payload, cert.payload, pw.toByteArray())
            if (cmpHandle == 0L || !core.updateCertificateSendConf(cmpHandle)) {
                error = core.lastError
            } else {
                val registry = FileRegistry.getInstance()
                val root = File(cert.path).parentFile!!.parent!!
                registry.selected = registry.storeUserCertificate(root, core.signCert, core.signEncPrikey, core.kmCert, core.kmEncPrikey)
            }
        } catch (e: Exception) {
            error = e.message ?: e.toString()
        }
        withContext(Dispatchers.Main) {
            SetEnabledStatusJob(null, viewModel, error).invokeSuspend(Unit)
        }
    }
}
