/*
 * Decrypts an entry's preview slot with a password through CertStore. It formats the plain bytes
 * as hex or Base64, or sets a fixed notice when they are empty. Failures are logged, and their
 * message goes in the same field as the notice. Both strings and useLatest are then handed to
 * SetConditionalStatusJob on the main thread.
 */
package app.auth

import app.crypto.CertStore
import app.crypto.DataEntry
import errors.CryptoException
import app.fido.log.Logger
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Decrypts the entry's preview slot with the given password and formats the result as hex or Base64.
 */
private suspend fun fileReadCoroutine(
    entry: DataEntry,
    password: String,
    textType: Boolean,
    cryptoViewModel: CertViewModel,
    useLatest: Boolean
) {
    // message carries the formatted output and payload carries the notice or error text, so at
    // most one of them is set.
    var message: String? = null
    var payload: String? = null

    try {
        val certStore = CertStore.getInstance()
        val decrypted = try {
            // A NullPointerException is rethrown as is; other decryption failures become a
            // CryptoException with describeError's text.
            certStore.decrypt(password.toByteArray(), entry.readPreview())
        } catch (ex: NullPointerException) {
            throw ex
        } catch (ex: Exception) {
            throw CryptoException(certStore.crypto.describeError(ex))
        }
        // An empty result is not an error: message stays null and payload gets a fixed notice.
        if (decrypted.isEmpty()) {
            payload = "R\uac12 \ub370\uc774\ud130\uac00 \uc5c6\uc2b5\ub2c8\ub2e4."
        } else {
            // For 16 bytes, hex gives 32 characters and Base64 gives 24.
            message = if (textType) CertStore.getInstance().crypto.encodeHex(decrypted) else CertStore.getInstance().crypto.encodeBase64(decrypted)
        }
    } catch (ex: Exception) {
        payload = ex.message
        Logger.print(cryptoViewModel.simpleName, ex.toString())
        ex.printStackTrace()
    }

    withContext(Dispatchers.Main) {
        SetConditionalStatusJob(cryptoViewModel, objectRef(payload), objectRef(message), useLatest, null).invokeSuspend(Unit)
    }
}

/** The local R value job (vidr) as its caller launches it. */
class FileReadCoroutine(
    private val entry: DataEntry,
    private val password: String,
    private val textType: Boolean,
    private val viewModel: CertViewModel,
    private val useLatest: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fileReadCoroutine(entry, password, textType, viewModel, useLatest)
}
