package app.auth

import app.crypto.CertStore
import app.crypto.DataEntry
import app.fido.log.Logger
import java.util.function.Consumer
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The password check that CertViewModel.checkCert launches: the password must open the
 * certificate's private key; ConsumerCoroutine then hands the password on or shows the error.
 */
class CheckPassword(
    private val password: String,
    private val cert: DataEntry,
    private val viewModel: CertViewModel,
    private val completion: Consumer<String>,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var error: String? = null
        try {
            CertStore.getInstance().core.decryptPrikey(cert.readPreview(), password.toByteArray())
        } catch (e: Exception) {
            error = e.message ?: CertStore.getInstance().getLastError()
            Logger.error(viewModel.simpleName, e.toString())
        }
        withContext(Dispatchers.Main) {
            ConsumerCoroutine(viewModel, objectRef(error), completion, password, null).invokeSuspend(Unit)
        }
    }
}
