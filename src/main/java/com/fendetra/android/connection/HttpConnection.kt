package com.fendetra.android.connection

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.os.Message
import com.fendetra.fidota.common.Constants
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

/**
 * Each sendConnection call overwrites the shared request fields and starts a new task, which
 * copies those values when it is created.
 */
internal class HttpConnection(context: Context, handler: Handler) {
    /**
     * Receives one Message per task whose obj is an HttpResult, holding either the response text
     * or an error text plus the operation type, sent from the background thread.
     */
    private var mHandler: Handler? = handler
    private var mUrl: String? = null

    /**
     * Holds only the most recently started task; nothing here cancels an earlier one, so several
     * requests can be in flight and their results reach the handler in completion order.
     */
    private var task: HttpTask? = null
    private var mParamMap: Map<String, String>? = null
    private var mParameter: String? = null
    private var mOperationType: Constants.OperationType? = null

    @SuppressLint("StaticFieldLeak")
    private inner class HttpTask : AsyncTask<Void?, Void?, String?>() {
        /**
         * Set only after a 200 response has been read in full; stays null on every error path.
         */
        private var response: String? = null
        /**
         * These initializers run when HttpTask() is constructed inside sendConnection, before
         * execute, so this task keeps its own request even if sendConnection is called again.
         */
        private val mUrl = this@HttpConnection.mUrl
        private val mParamMap = this@HttpConnection.mParamMap
        private val mParameter = this@HttpConnection.mParameter
        private val mOperationType = this@HttpConnection.mOperationType

        /**
         * Both outcomes go to the handler: on success the body text is sent and returned, and on a
         * non-200 status or exception sendError is called and null is returned.
         */
        override fun doInBackground(vararg params: Void?): String? {
            var url: URL? = null
            try {
                url = URL(mUrl)
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }
            var conn: HttpURLConnection? = null
            try {
                conn = url!!.openConnection() as HttpURLConnection
                // Connecting and reading each wait up to 30 seconds.
                conn.connectTimeout = 30000
                conn.readTimeout = 30000
                conn.requestMethod = "POST"
                conn.doOutput = true
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                val outputStream = conn!!.outputStream
                val writer: BufferedWriter
                // Both branches build the same UTF-8 writer; StandardCharsets is only used from
                // API 19 (KITKAT) on.
                writer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    BufferedWriter(
                        OutputStreamWriter(outputStream, StandardCharsets.UTF_8)
                    )
                } else {
                    BufferedWriter(
                        OutputStreamWriter(
                            outputStream, Charset.forName("UTF-8")
                        )
                    )
                }
                val sb = StringBuilder()
                // A non-empty map takes priority over mParameter; a string call clears the map.
                if (!mParamMap.isNullOrEmpty()) {
                    // The counter marks the last entry so no trailing "&" is added: for {a=1,
                    // b=2}, size goes 2→1 (append "&") then 1→0 (no "&"), giving "a=1&b=2".
                    var size = mParamMap!!.size
                    for (key in mParamMap!!.keys) {
                        // key + "=" + value 포맷으로 변경해주고, 각 값들을 &로 연결
                        sb.append(key)
                        sb.append("=")
                        sb.append(mParamMap!![key])
                        size--
                        if (size > 0) {
                            sb.append("&")
                        }
                    }
                    writer.write(sb.toString())
                } else {
                    // When the map is empty, this writes whatever mParameter holds, which a map
                    // call leaves at its value from the last string call.
                    writer.write(mParameter)
                }
                // Flushing before closing pushes the buffered body out; the request body is
                // complete before responseCode is read and the exchange finishes.
                writer.flush()
                writer.close()
                outputStream.close()
                // On any status other than 200 the handler gets the status as the error message.
                if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                    // The message carries the numeric status, for example "HTTP 404".
                    sendError("HTTP " + conn.responseCode)
                    return null
                }
                val inputStream = BufferedInputStream(conn.inputStream)
                response = readStream(inputStream)
                val httpResult = HttpResult()
                httpResult.operationType = mOperationType
                httpResult.responseMessage = this.response
                val msg = Message()
                msg.obj = httpResult
                mHandler!!.sendMessage(msg)
            } catch (e: Exception) {
                e.printStackTrace()
                sendError(e.toString())
                return null
            } finally {
                // Runs on every path, including the early returns after sendError.
                conn?.disconnect()
            }
            return response
        }

        /**
         * Builds an HttpResult with only errorMessage and operationType set, so the handler can
         * tell failures apart by responseMessage being null.
         */
        private fun sendError(errorMessage: String) {
            val httpResult = HttpResult()
            httpResult.operationType = mOperationType
            httpResult.errorMessage = errorMessage
            val msg = Message()
            msg.obj = httpResult
            mHandler!!.sendMessage(msg)
        }

    }

    /**
     * Reads the whole body into one UTF-8 string; use closes the reader and the wrapped stream
     * even if reading throws.
     */
    private fun readStream(inputStream: InputStream): String {
        BufferedReader(
            InputStreamReader(inputStream, Charsets.UTF_8)
        ).use { bufferedReader -> return bufferedReader.readText() }
    }

    /**
     * Leaves mParameter untouched, so a later call with an empty map sends that earlier string
     * instead.
     */
    fun sendConnection(url: String, paramMap: HashMap<String, String>, operationType: Constants.OperationType) {
        this.mUrl = url
        this.mParamMap = paramMap
        this.mOperationType = operationType
        task = HttpTask()
        task!!.execute()
    }

    fun sendConnection(url: String, parameter: String, operationType: Constants.OperationType) {
        this.mUrl = url
        this.mParameter = parameter
        this.mParamMap = null
        this.mOperationType = operationType
        task = HttpTask()
        task!!.execute()
    }

    companion object
}
