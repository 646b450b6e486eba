package app.auth

import app.fido.util.AdService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The ad feeds as AdService names them, at the ad server the setting fendetra.adServer names (the ad jobs' `api`). */
internal val AdBannerViewModel.api: AdService
    get() = Retrofit.Builder().baseUrl((System.getProperty("fendetra.adServer") ?: "http://127.0.0.1") + "/ADBanner/json/")
        .addConverterFactory(GsonConverterFactory.create()).build().create(AdService::class.java)

internal suspend fun syncCoroutine(repository: AdBannerViewModel) {
    // Only the callback runs on the main thread; the fetch itself stays on the caller's
    // dispatcher.
    val popUpAd = repository.api.fetchPopupAd()
    withContext(Dispatchers.Main) {
        PopUpAdLambda(popUpAd, repository, null).invokeSuspend(Unit)
    }
}
