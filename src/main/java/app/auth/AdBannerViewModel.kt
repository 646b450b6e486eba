package app.auth

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fendetra.ccia.model.data.AdInfoList
import com.fendetra.ccia.model.data.PopUpAdInfo
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

/**
 * The ads of ccia, written from its callers (HomeFragment, BannerFragment, CertMoveActivity,
 * MainActivity): the main list for the home carousel, the banner list for the small pager and the
 * pop-up ad. Each is fetched once and kept in the companion for the other screens; the fetched
 * value is then posted on the main thread. The fetches are the ad jobs (saveCertificates,
 * loadCertificates, syncCoroutine) on AdService, at the ad server `fendetra.adServer` names.
 */
class AdBannerViewModel : BaseViewModel() {

    @JvmField
    val likeyResultSource = MutableLiveData<AdInfoList>()

    @JvmField
    val likeyResult: LiveData<AdInfoList> = likeyResultSource

    @JvmField
    val loadingSource = MutableLiveData<AdInfoList>()

    @JvmField
    val loading: LiveData<AdInfoList> = loadingSource

    @JvmField
    val errorSource = MutableLiveData<PopUpAdInfo>()

    @JvmField
    val error: MutableLiveData<PopUpAdInfo> = errorSource

    @JvmField
    val context: CoroutineContext = exceptionHandler

    suspend fun fetchMainAds() = saveCertificates()

    suspend fun fetchBannerAds() = loadCertificates()

    suspend fun fetchPopUpAd() = syncCoroutine(this)

    /** The fetches as the fragments launch them on viewModelScope (suspend CoroutineScope.() -> Unit). */
    fun mainAdsJob(): suspend CoroutineScope.() -> Unit = { fetchMainAds() }

    fun bannerAdsJob(): suspend CoroutineScope.() -> Unit = { fetchBannerAds() }

    companion object {
        @JvmField
        var adBannerList: AdInfoList? = null

        @JvmField
        var adPopupList: AdInfoList? = null

        @JvmField
        var popUpAd: PopUpAdInfo? = null
    }
}
