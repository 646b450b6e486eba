/*
 * Holds the certificate screens' state as public fields and LiveData, checks that CertStore is
 * reachable, and receives the outcomes of the jobs in this package. The job functions (decrypt,
 * verifySignature, signData, installCertificates) do their crypto work and then switch to the main
 * dispatcher. There they call one of the result methods here. Each result method builds a handler
 * object and runs its invokeSuspend at once, on the caller's thread.
 */
package app.auth

import androidx.lifecycle.MutableLiveData
import app.crypto.CertStore
import com.fendetra.ccia.R
import com.fendetra.ccia.model.data.ListLiveData
import com.seltavel.cloud.models.CertificateInfo

class CertificateViewModel : SignerClientViewModel() {

    @JvmField
    var name : String? = null

    @JvmField
    var password : String? = null

    @JvmField
    var token : String? = null

    @JvmField
    val certificates = ListLiveData<CertificateInfo>()

    @JvmField
    val loadingLiveData = MutableLiveData<Any?>()

    @JvmField
    val statusLiveData = MutableLiveData<Any?>()

    @JvmField
    val messageLiveData = MutableLiveData<Any?>()

    @JvmField
    val resultLiveData = MutableLiveData<Any?>()

    @JvmField
    val errorLiveData = MutableLiveData<Any?>()

    @JvmField
    val progressLiveData = MutableLiveData<Any?>()

    @JvmField
    val exportLiveData = MutableLiveData<Any?>()

    @JvmField
    val infoLiveData = MutableLiveData<Any?>()

    @JvmField
    var mode = ServerMode.SERVER

    @JvmField
    var isBusy = false

    @JvmField
    var isChecked = false

    @JvmField
    var isSaved = false

    @JvmField
    var isLoaded = false

    @JvmField
    var isFailed = false

    /**
     * Throws if the list LiveData holds null or if i is outside 0 until size, so callers must pass
     * the index of an item that is already loaded.
     */
    fun getCertificate(i: Int): CertificateInfo {
        return (certificates.value as List<CertificateInfo>)[i]
    }

    /**
     * When CertStore has no instance, the message and the cleared result are posted before status
     * 1, so both are already in place when the status changes.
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
