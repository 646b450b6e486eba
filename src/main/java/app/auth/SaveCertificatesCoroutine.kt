package app.auth

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import com.fendetra.ccia.model.data.AdInfoList
import kotlinx.coroutines.Dispatchers
import retrofit2.Response
import kotlinx.coroutines.withContext

internal suspend fun AdBannerViewModel.saveCertificates() {
    // Exceptions from listLogs propagate; saveResult runs on Main only after success.
    val result = suspendCoroutineUninterceptedOrReturn<Response<AdInfoList>> { api.fetchMainAds(it) }
    withContext(Dispatchers.Main) {
        AdInfoListLambda(result, this@saveCertificates, null).invokeSuspend(Unit)
    }
}
