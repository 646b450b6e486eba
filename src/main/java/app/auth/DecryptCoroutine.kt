package app.auth

import app.crypto.CertStore
import app.fido.log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Exactly one of error or result is set when the handler runs; an empty decryption counts as an
 * error, not an empty result.
 */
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
        if (decrypted.isEmpty()) {
            error = "R값 데이터가 없습니다."
        } else {
            result = if (useDefaultEncoding) {
                CertStore.instance().provider.encode(decrypted)
            } else {
                CertStore.instance().provider.encodeAlternate(decrypted)
            }
        }
    } catch (e: Exception) {
        error = e.message
        Logger.error(simpleName, e.toString())
        e.printStackTrace()
    }

    // Work above runs on the caller's dispatcher; only the callback is switched to Main.
    withContext(Dispatchers.Main) {
        resultHandler(error, result, showLog)
    }
}
