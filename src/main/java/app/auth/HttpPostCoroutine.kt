/*
 * Sends the given parameters as a form-style POST body to the view model's serverUrl, then hands
 * an HttpResult to HttpResultLambda on the main dispatcher. Every caught failure, including a null
 * serverUrl, collapses into HttpResult(false, null).
 */
package app.auth

import app.fido.log.Logger
import com.fendetra.ccia.model.data.HttpResult
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FidoAuthViewModel.httpPost(params: HashMap<String?, String?>) {
    val TAG: String = simpleName
    var conn: HttpURLConnection? = null
    var result: HttpResult? = null

    try {
        conn = URL(serverUrl!!).openConnection() as HttpURLConnection
        conn.setConnectTimeout(20000)
        conn.setReadTimeout(20000)
        conn.setRequestMethod("POST")
        // With no parameters, no body is written and output is never enabled on the connection.
        if (!params.isEmpty()) {
            conn.setDoInput(true)
            conn.setDoOutput(true)
            val writer = BufferedWriter(OutputStreamWriter(conn.getOutputStream(), "UTF-8"))
            if (!params.isEmpty()) {
                val buf = StringBuffer()
                for (key in params.keys) {
                    buf.append(key + "=" + params[key] + "&")
                }
                var output = buf.toString()
                // Each pair is appended with a trailing "&", so the last one is stripped: two
                // pairs build "a=1&b=2&", which is sent as "a=1&b=2".
                if (output.endsWith("&")) {
                    output = output.substring(0, output.length - 1)
                }
                writer.write(output)
            }
            writer.flush()
            writer.close()
        }
        // Any 2xx code counts as success, for example 204. For codes of 400 and above,
        // getInputStream throws, so the catch yields HttpResult(false, null).
        val success = conn.getResponseCode().toString().startsWith("2")
        val data = conn.getInputStream().bufferedReader().readText()
        result = HttpResult(success, data)
    } catch (e: Exception) {
        Logger.error(TAG, e.toString())
        e.printStackTrace()
        result = HttpResult(false, null)
    } finally {
        // The connection is released on both the success and the failure path before the hand-off
        // to the main dispatcher.
        conn?.disconnect()
    }
    withContext(Dispatchers.Main) {
        HttpResultLambda(this@httpPost, result, null).invokeSuspend(Unit)
    }
}

/** The FIDO server request as FidoAuthViewModel.requestServer launches it. */
class HttpPostCoroutine(
    private val viewModel: FidoAuthViewModel,
    private val params: HashMap<String?, String?>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.httpPost(params)
}
