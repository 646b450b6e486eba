package app.auth

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun syncCoroutine(repository: AdBannerViewModel) {
    // Only the callback runs on the main thread; the fetch itself stays on the caller's
    // dispatcher.
    val popUpAd = repository.api.fetchPopupAd()
    withContext(Dispatchers.Main) {
        PopUpAdLambda(popUpAd, repository, null).invokeSuspend(Unit)
    }
}
