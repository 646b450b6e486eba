package app.auth

import androidx.lifecycle.MutableLiveData
import app.crypto.CertStore
import com.fendetra.ccia.R
import com.fendetra.ccia.model.data.ListLiveData
import com.seltavel.cloud.models.CertificateInfo
import kotlin.jvm.internal.Ref

class CertificateViewModel : SignerClientViewModel() {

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

    // The results of the cloud jobs, each on the main thread: the error, or null on success.
    fun resultHandler(error: String?, result: String?, showLog: Boolean) {
        RefValidationCoroutine(this, objectRef(error), objectRef(result), showLog, null).invokeSuspend(Unit)
    }

    fun signResult(error: String?, showLog: Boolean) {
        InputValidationLambda(this, error, showLog, null).invokeSuspend(Unit)
    }

    fun verifyResult(error: String?, result: String?) {
        SignatureDataLambda(this, objectRef(error), objectRef(result), null).invokeSuspend(Unit)
    }

    fun decryptResult(error: String?, result: String?) {
        RefSignDataCoroutine(this, objectRef(error), objectRef(result), null).invokeSuspend(Unit)
    }

    fun installResult(error: String?) {
        RefStatusCoroutine(objectRef(error), this, null).invokeSuspend(Unit)
    }
}

internal fun <T> objectRef(value: T): Ref.ObjectRef<T> = Ref.ObjectRef<T>().also { it.element = value }
