package app.auth

import androidx.lifecycle.MutableLiveData
import app.crypto.CertStore
import com.fendetra.ccia.R
import com.fendetra.ccia.model.data.ListLiveData
import com.seltavel.cloud.models.CertificateInfo

class CertificateViewModel : BaseViewModel() {

    var name : String? = null

    var password : String? = null

    var token : String? = null

    val certificates = ListLiveData<CertificateInfo>()

    val loadingLiveData = MutableLiveData<Any?>()

    val statusLiveData = MutableLiveData<Any?>()

    val messageLiveData = MutableLiveData<Any?>()

    val resultLiveData = MutableLiveData<Any?>()

    val errorLiveData = MutableLiveData<Any?>()

    val progressLiveData = MutableLiveData<Any?>()

    val exportLiveData = MutableLiveData<Any?>()

    val infoLiveData = MutableLiveData<Any?>()

    /**
     * Starts as SERVER until changed by callers.
     */
    var mode = ServerMode.SERVER

    var isBusy = false

    var isChecked = false

    var isSaved = false

    var isLoaded = false

    var isFailed = false

    fun getCertificate(i: Int): CertificateInfo {
        // Throws if the list is unset or i is out of range; certificates.value is cast without a
        // null check.
        return (certificates.value as List<CertificateInfo>)[i]
    }

    /**
     * On failure sets message, clears result and sets status to 1 before returning, so observers
     * see all three.
     */
    fun isCryptoReady(): Boolean {
        if (CertStore.instance() == null) {
            messageLiveData.value = R.string.failed_to_access_plugin
            resultLiveData.value = null
            statusLiveData.value = 1
            return false
        }
        return true
    }
}
