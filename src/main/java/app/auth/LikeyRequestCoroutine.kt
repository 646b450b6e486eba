package app.auth

import com.fendetra.ccia.model.data.LikeyOperation
import com.fendetra.ccia.model.data.LikeyResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun likeyRequestCoroutine(url: String, body: String?, mode: LikeyOperation, likeyViewModel: LikeyViewModel) {
    // Only a non-empty body sends POST with the caller's mode; a null or empty body sends GET and
    // always uses PASSWORD instead of mode.
    val result: LikeyResult = if (body != null && body.isNotEmpty()) {
        likeyHttp(url, "POST", body, mode)
    } else {
        likeyHttp(url, "GET", null, LikeyOperation.PASSWORD)
    }

    // The request finishes before switching, so the result is delivered on the main thread.
    withContext(Dispatchers.Main) {
        likeyViewModel.result.value = result
    }
}

/**
 * One request to the keypad server: the reply text as msg, result true on a 2xx status; the reply to
 * sent keypad data (POST) is the one to decrypt (isDecode), the GET reply is keypad session data.
 */
private fun likeyHttp(url: String, method: String, body: String?, op: LikeyOperation): LikeyResult {
    var conn: java.net.HttpURLConnection? = null
    return try {
        conn = java.net.URL(url).openConnection() as java.net.HttpURLConnection
        conn.connectTimeout = 20000
        conn.readTimeout = 20000
        conn.requestMethod = method
        if (body != null) {
            conn.doOutput = true
            conn.outputStream.use { it.write(body.toByteArray()) }
        }
        val ok = conn.responseCode / 100 == 2
        LikeyResult(ok, (if (ok) conn.inputStream else conn.errorStream)?.bufferedReader()?.readText(), body != null, op)
    } catch (e: Exception) {
        LikeyResult(false, e.message, false, op)
    } finally {
        conn?.disconnect()
    }
}
