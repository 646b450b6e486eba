package com.fendetra.android.connection

import android.os.Build
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

/**
 * MultipartAPI 호출
 */
internal class MultipartHttpConnection {
    /**
     * Kept across calls.
     */
    private var response = ""
    /**
     * Runs synchronously on the calling thread and returns the body text only for status 200,
     * otherwise null.
     */
    fun request(url: String): String? {
        var conn: HttpURLConnection? = null
        try {
            val u = URL(url)
            conn = u.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("Accept-Charset", "UTF-8")
            conn.setRequestProperty("Context_Type", "application/x-www-form-urlencoded;charset=UTF-8")
            // Reading uses the same limit as connecting.
            conn.connectTimeout = 5 * 1000 // 5sec
            // Both limits are 5000 ms.
            conn.readTimeout = conn.connectTimeout
            // Opening and closing the output stream without writing sends an empty request body;
            // reading responseCode then completes the exchange.
            val outputStream = conn.outputStream
            outputStream.flush()
            outputStream.close()

            //connect
            if (conn.responseCode == 200) {
                val reader: BufferedReader
                reader = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    BufferedReader(InputStreamReader(conn.inputStream, StandardCharsets.UTF_8))
                } else {
                    BufferedReader(InputStreamReader(conn.inputStream, Charset.forName("UTF-8")))
                }
                // use closes the reader after reading, and the whole body replaces the value kept
                // in response.
                reader.use { bufferedReader -> response = bufferedReader.readText() }
            } else {
                return null
            }
        } catch (e: Exception) {
            // Exceptions and a non-200 status both return null.
            e.printStackTrace()
            return null
        } finally {
            conn?.disconnect()
        }
        // Reached only after a 200 response, so this is the text read just above.
        return response
    }
}
