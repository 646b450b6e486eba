package app.auth

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import com.fendetra.ccia.model.data.AdInfoList
import kotlinx.coroutines.Dispatchers
import retrofit2.Response
import kotlinx.coroutines.withContext

internal suspend fun AdBannerViewModel.loadCertificates() {
    // Exceptions from listCerts propagate; loadResult runs on Main only after success.
    val result = suspendCoroutineUninterceptedOrReturn<Response<AdInfoList>> { api.fetchBannerAds(it) }
    withContext(Dispatchers.Main) {
        AdInfoLambda(result, this@loadCertificates, null).invokeSuspend(Unit)
    }
}
