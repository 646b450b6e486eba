package app.auth

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CertificateVaultRepository.saveCertificates() {
    // Exceptions from listLogs propagate; saveResult runs on Main only after success.
    val result = api.listLogs()
    withContext(Dispatchers.Main) {
        saveResult(result)
    }
}
