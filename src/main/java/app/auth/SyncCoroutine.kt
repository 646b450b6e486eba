package app.auth

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun syncCoroutine(repository: CertificateRepository) {
    // Only the callback runs on the main thread; the fetch itself stays on the caller's
    // dispatcher.
    val popUpAd = repository.api.fetch()
    withContext(Dispatchers.Main) {
        popUpAdLambda(popUpAd, repository)
    }
}
