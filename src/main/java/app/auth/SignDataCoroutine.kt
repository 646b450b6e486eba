package app.auth

import app.crypto.CertStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CertificateViewModel.signData(
    key: ByteArray,
    iv: ByteArray,
    data: ByteArray,
    name: String,
    useDefaultEncoding: Boolean
) {
    // No catch here: an exception from signData propagates and signResult is not called.
    val result = CertStore.instance().signData(name, key, iv, data)
    withContext(Dispatchers.Main) {
        signResult(result, useDefaultEncoding)
    }
}
