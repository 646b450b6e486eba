package app.auth

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CertificateVaultRepository.loadCertificates() {
    // Exceptions from listCerts propagate; loadResult runs on Main only after success.
    val result = api.listCerts()
    withContext(Dispatchers.Main) {
        loadResult(result)
    }
}
