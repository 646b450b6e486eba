/*
 * Fetches main ads through api and passes the result to AdInfoListLambda on the main dispatcher.
 */
package app.auth

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AdBannerViewModel.saveCertificates() {
    val result = api.fetchMainAds()
    withContext(Dispatchers.Main) {
        AdInfoListLambda(result, this@saveCertificates, null).invokeSuspend(Unit)
    }
}
