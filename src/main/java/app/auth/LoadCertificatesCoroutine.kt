/*
 * Fetches banner ads through api and passes the result to AdInfoLambda on the main dispatcher.
 */
package app.auth

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AdBannerViewModel.loadCertificates() {
    val result = api.fetchBannerAds()
    withContext(Dispatchers.Main) {
        AdInfoLambda(result, this@loadCertificates, null).invokeSuspend(Unit)
    }
}
