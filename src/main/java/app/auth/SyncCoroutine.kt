package app.auth

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import com.fendetra.ccia.model.data.PopUpAdInfo
import kotlinx.coroutines.Dispatchers
import retrofit2.Response
import kotlinx.coroutines.withContext

internal suspend fun syncCoroutine(repository: AdBannerViewModel) {
    // Only the callback runs on the main thread; the fetch itself stays on the caller's
    // dispatcher.
    val popUpAd = suspendCoroutineUninterceptedOrReturn<Response<PopUpAdInfo>> { repository.api.fetchPopupAd(it) }
    withContext(Dispatchers.Main) {
        PopUpAdLambda(popUpAd, repository, null).invokeSuspend(Unit)
    }
}
