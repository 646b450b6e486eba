package app.auth

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fendetra.ccia.model.data.LikeyOperation
import com.fendetra.ccia.model.data.LikeyResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The secure keypad's server round trips (likey_process2.jsp) of the password screens, written from
 * their calls: requestLikey sends the keypad's encrypted data, requestWithPassword asks the server for
 * a new keypad session (a GET with no body), and result carries each reply on the main thread.
 */
class LikeyViewModel : BaseViewModel() {

    val result = MutableLiveData<LikeyResult>()

    /**
     * The keypad server's address (system property ccia.likeyServer, the likey_process2.jsp URL): it
     * stands for the address the screens name; with no setting nothing is sent.
     */
    var serverUrl: String? = System.getProperty("ccia.likeyServer")

    fun requestLikey(url: String, body: String?, op: LikeyOperation) {
        val server = serverUrl ?: return
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            likeyRequestCoroutine(server, body, op, this@LikeyViewModel)
        }
    }

    fun requestWithPassword() {
        val url = serverUrl ?: return
        requestLikey(url, null, LikeyOperation.PASSWORD)
    }
}
