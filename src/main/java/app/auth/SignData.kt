package app.auth

import app.crypto.CertStore
import app.crypto.DataEntry
import app.fido.log.Logger
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The local identity check that CertViewModel.identifyCert launches: the certificate's VID against
 * the id and the key's R value; InputValidationCoroutine shows the outcome (the error, or null).
 */
class SignData(
    private val cert: DataEntry,
    private val password: String,
    private val id: String,
    private val viewModel: CertViewModel,
    private val showStatus: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var error: String? = null
        try {
            error = CertStore.getInstance().signData(id, cert.payload, cert.readPreview(), password.toByteArray())
        } catch (e: Exception) {
            error = e.message ?: e.toString()
            Logger.error(viewModel.simpleName, e.toString())
        }
        withContext(Dispatchers.Main) {
            InputValidationCoroutine(viewModel, error, showStatus, null).invokeSuspend(Unit)
        }
    }
}
