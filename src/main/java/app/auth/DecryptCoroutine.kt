/*
 * Decrypts a payload through CertStore and returns either the encoded plaintext or an error to
 * CertificateViewModel.resultHandler on the main dispatcher. DecryptCoroutine is the suspend
 * lambda that starts this work, and it ignores its scope.
 */
package app.auth

import app.crypto.CertStore
import app.fido.log.Logger
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CertificateViewModel.decrypt(
    encryptedData: ByteArray,
    iv: ByteArray,
    useDefaultEncoding: Boolean,
    showLog: Boolean
) {
    var result: String? = null
    var error: String? = null

    try {
        val decrypted = CertStore.instance().decryptData(iv, encryptedData)
        // An empty plaintext counts as an error rather than an empty result.
        if (decrypted.isEmpty()) {
            error = "R값 데이터가 없습니다."
        } else {
            // If useDefaultEncoding is true, provider.encode is used; otherwise
            // provider.encodeAlternate is used.
            result = if (useDefaultEncoding) {
                CertStore.instance().provider.encode(decrypted)
            } else {
                CertStore.instance().provider.encodeAlternate(decrypted)
            }
        }
    } catch (e: Exception) {
        error = e.message ?: e.toString()
        Logger.error(simpleName, e.toString())
        e.printStackTrace()
    }

    // result is the last thing assigned in the try, so at most one of error and result is non-null
    // here.
    withContext(Dispatchers.Main) {
        resultHandler(error, result, showLog)
    }
}

/** The vidr job as CloudTaskBiConsumer launches it (the trailing continuation is the decompiled form's). */
class DecryptCoroutine(
    private val encryptedData: ByteArray,
    private val iv: ByteArray,
    private val useDefaultEncoding: Boolean,
    private val viewModel: CertificateViewModel,
    private val showLog: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.decrypt(encryptedData, iv, useDefaultEncoding, showLog)
}
