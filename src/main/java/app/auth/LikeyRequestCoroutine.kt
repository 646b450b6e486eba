package app.auth

import com.fendetra.ccia.model.data.LikeyOperation
import com.fendetra.ccia.model.data.LikeyResult
import com.google.android.gms.internal.measurement.x1_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun likeyRequestCoroutine(url: String, body: String?, mode: LikeyOperation, likeyViewModel: LikeyViewModel) {
    // Only a non-empty body sends POST with the caller's mode; a null or empty body sends GET and
    // always uses PASSWORD instead of mode.
    val result: LikeyResult = if (body != null && body.isNotEmpty()) {
        x1_2.y(url, "POST", body, mode)
    } else {
        x1_2.y(url, "GET", null, LikeyOperation.PASSWORD)
    }

    // The request finishes before switching, so the result is delivered on the main thread.
    withContext(Dispatchers.Main) {
        setResultCoroutine(likeyViewModel, result)
    }
}
