package app.auth

import androidx.lifecycle.ViewModel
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
}
