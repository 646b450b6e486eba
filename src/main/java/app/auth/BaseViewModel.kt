package app.auth

import android.app.Activity
import androidx.lifecycle.ViewModel
import app.crypto.CertStore
import app.fido.log.Logger
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Base of the ccia view models: the log tag of the concrete class and the handler that logs a
 * failed coroutine of the view model instead of letting it crash the app.
 */
open class BaseViewModel : ViewModel() {

    @JvmField
    val simpleName: String = javaClass.simpleName

    @JvmField
    val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Logger.error(simpleName, throwable.toString())
    }

    /**
     * Whether the certificate store (the toolkit behind CertStore) can be had. The screens show
     * their exit dialog when it can't. Written from its callers (MainActivity, FidoActivity,
     * MsgRelayActivity, UniSignActivity, CertMoveActivity); the flag is passed by them as is.
     */
    fun verifyCertificate(activity: Activity, force: Boolean): Boolean = CertStore.getInstance() != null
}
