package app.auth

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fendetra.ccia.model.data.AdInfoList
import com.fendetra.ccia.model.data.PopUpAdInfo
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.CoroutineContext

/**
 * The ads of ccia, written from its callers (HomeFragment, BannerFragment, CertMoveActivity,
 * MainActivity): the main list for the home carousel, the banner list for the small pager and the
 * pop-up ad. Each is fetched once and kept in the companion for the other screens; the fetched
 * value is then posted on the main thread. The three feeds are the files AdService names, read
 * from the ad server that the setting `fendetra.adServer` names (none set: nothing is fetched).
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

    suspend fun fetchMainAds() {
        val list = fetch("mainAdData.json", AdInfoList::class.java) ?: return
        withContext(Dispatchers.Main) {
            adBannerList = list
            likeyResultSource.value = list
        }
    }

    suspend fun fetchBannerAds() {
        val list = fetch("bannerAdData.json", AdInfoList::class.java) ?: return
        withContext(Dispatchers.Main) {
            adPopupList = list
            loadingSource.value = list
        }
    }

    suspend fun fetchPopUpAd() {
        val info = fetch("popAdNewData.json", PopUpAdInfo::class.java) ?: return
        withContext(Dispatchers.Main) {
            popUpAd = info
            errorSource.value = info
        }
    }

    /** The fetches as the fragments launch them on viewModelScope (suspend CoroutineScope.() -> Unit). */
    fun mainAdsJob(): suspend CoroutineScope.() -> Unit = { fetchMainAds() }

    fun bannerAdsJob(): suspend CoroutineScope.() -> Unit = { fetchBannerAds() }

    private fun <T> fetch(name: String, type: Class<T>): T? {
        val server = System.getProperty("fendetra.adServer") ?: return null
        val connection = URL("$server/ADBanner/json/$name").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            if (connection.responseCode != 200) return null
            return Gson().fromJson(connection.inputStream.reader(Charsets.UTF_8), type)
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        @JvmField
        var adBannerList: AdInfoList? = null

        @JvmField
        var adPopupList: AdInfoList? = null

        @JvmField
        var popUpAd: PopUpAdInfo? = null
    }
}
