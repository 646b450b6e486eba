/*
 * Decrypts data that CertStore recognizes as signed, using a decoded key, an IV, a tag and a mode,
 * and reports the encoded plaintext or an error to decryptResult on the main dispatcher.
 * DecryptSignedDataCoroutine wraps this as the launched suspend lambda.
 */
package app.auth

import app.crypto.CertStore
import app.fido.log.Logger
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CertificateViewModel.decrypt(
    data: ByteArray,
    key: String,
    iv: ByteArray,
    opmode: String?,
    tag: ByteArray
) {
    var result: String? = null
    var error: String? = null

    try {
        val store = CertStore.instance()
        // Data that fails isSigned never reaches decryption; the store's unavailableMessage
        // becomes the error instead.
        if (store.isSigned(data)) {
            val decryptedKey = CertStore.instance().provider.decode(key)
            // A null opmode falls back to 0xdd, and "16" gives 16. A non-numeric value throws
            // NumberFormatException, which the catch below turns into the error.
            val opmodeVal = opmode?.toInt() ?: 0xdd
            val decrypted = CertStore.instance().decryptSigned(
                data, iv, decryptedKey, opmodeVal, tag
            )
            if (decrypted.isEmpty()) {
                error = "전자서명된 데이터가 없습니다."
            } else {
                result = CertStore.instance().provider.encode(decrypted)
            }
        } else {
            error = CertStore.instance().unavailableMessage()
        }
    } catch (e: Exception) {
        error = e.message ?: e.toString()
        Logger.error(simpleName, e.toString())
        e.printStackTrace()
    }
    withContext(Dispatchers.Main) {
        decryptResult(error, result)
    }
}

/** The sign-without-plain-text job as CloudTaskBiConsumer launches it. */
class DecryptSignedDataCoroutine(
    private val data: ByteArray,
    private val key: String,
    private val iv: ByteArray,
    private val opmode: String?,
    private val tag: ByteArray,
    private val viewModel: CertificateViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.decrypt(data, key, iv, opmode, tag)
}
