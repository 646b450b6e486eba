/*
 * Checks whether the data is signed, unwraps it with a decoded key, verifies the unwrapped bytes
 * with the provider, and reports the encoded bytes or an error to verifyResult on the main
 * dispatcher. Failures from unwrap and verify other than NullPointerException become
 * CryptoException with the provider's message before the outer catch records them.
 * VerifySignatureCoroutine is the launched suspend lambda.
 */
package app.auth

import app.crypto.CertStore
import errors.CryptoException
import app.fido.log.Logger
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CertificateViewModel.verifySignature(
    data: ByteArray,
    key: String,
    iv: ByteArray,
    tag: ByteArray,
) {
    var result: String? = null
    var error: String? = null

    try {
        if (CertStore.instance().isSigned(data)) {
            val decryptedKey = CertStore.instance().provider.decode(key)
            val store = CertStore.instance()
            // Always assigned before it is read, since unwrap either returns a value or throws out
            // of this block.
            lateinit var verifiedData: ByteArray
            // Null references pass through; other failures carry the provider's error message
            try {
                verifiedData = store.unwrap(tag, data, iv, decryptedKey)
            } catch (e: NullPointerException) {
                throw e
            } catch (e: Exception) {
                throw CryptoException(store.provider.errorMessage(e))
            }
            // An empty unwrapped result and a false verify each produce a fixed error message
            // rather than an exception.
            if (verifiedData.isEmpty()) {
                error = "전자서명된 데이터가 없습니다."
            } else {
                val verifyStore = CertStore.instance()
                var verified = false
                try {
                    verified = verifyStore.provider.verify(decryptedKey, verifiedData)
                } catch (e: NullPointerException) {
                    throw e
                } catch (e: Exception) {
                    throw CryptoException(verifyStore.provider.errorMessage(e))
                }
                // Only bytes that pass verify are encoded into result.
                if (verified) {
                    result = CertStore.instance().provider.encode(verifiedData)
                } else {
                    error = "전자서명 검증에 실패하였습니다."
                }
            }
        } else {
            error = CertStore.instance().unavailableMessage()
        }
    } catch (e: Exception) {
        error = e.message ?: e.toString()
        Logger.error(simpleName, e.toString())
        e.printStackTrace()
    }
    // At most one of error and result is non-null, because result is set only at the very end of
    // the success path.
    withContext(Dispatchers.Main) {
        verifyResult(error, result)
    }
}

/** The sign job as CloudTaskBiConsumer launches it. */
class VerifySignatureCoroutine(
    private val data: ByteArray,
    private val key: String,
    private val iv: ByteArray,
    private val tag: ByteArray,
    private val viewModel: CertificateViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.verifySignature(data, key, iv, tag)
}
