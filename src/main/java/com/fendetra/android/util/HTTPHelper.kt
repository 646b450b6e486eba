/*
 * Sends form-encoded POST requests through HttpURLConnection and turns any status outside 200–299
 * into an HTTPHelperException. A caller sets the target URL with the single-String addParam, adds
 * key/value pairs with the two-argument addParam, then calls execute. execute starts an
 * HttpConnectionTask and blocks on its result. The task writes the pairs as the request body,
 * stores the response code in the helper's statusCode field and returns it. Because execute waits
 * with get(), calling it on the main thread blocks that thread until the request finishes or times
 * out.
 */
package com.fendetra.android.util

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Build
import java.io.BufferedInputStream
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.concurrent.ExecutionException

class HTTPHelper {
    /** Method Enumerator  */
    enum class METHOD(private val value: String? = null) {
        /**
         * UNKNOWN carries no value, so its toString falls back to the constant name "UNKNOWN";
         * every other constant prints its lowercase value.
         */
        GET("get"), POST("post"), PUT("put"), DELETE("delete"), TRACE("trace"), UNKNOWN;

        val isAvailable: Boolean
            get() = this != UNKNOWN

        val isEnableBody: Boolean
            get() = this == POST

        override fun toString(): String {
            return if (value != null && value.isNotEmpty()) value else super.toString()
        }
    }

    /**
     * Stays null until parseUri succeeds, and a later failed parse leaves the previous URL in
     * place.
     */
    private var uri: URL? = null
    /**
     * Reset to 0 at the start of each task run; it stays 0 when no response code could be read.
     */
    private var statusCode = 0
    private var httpStatusReason: String? = null
    /**
     * LinkedHashMap keeps insertion order, so the body lists pairs in the order they were added;
     * re-adding a key replaces its value but keeps its first position.
     */
    private var params: MutableMap<String, String>? = LinkedHashMap()

    @Throws(IOException::class)
    private fun readStream(`in`: InputStream): String {
        // Kotlin's bufferedReader decodes as UTF-8, and use closes the reader, and with it the
        // stream, even if reading fails.
        return `in`.bufferedReader().use { it.readText() }
    }

    private fun hasParams(): Boolean {
        return params != null
    }


    /**
     * URI Parsing
     *
     * @param uri
     * @return boolean
     */
    private fun parseUri(uri: String?): Boolean {
        var ret = false
        // A null or empty string is rejected without calling URL, so the stored URL is untouched.
        if (uri != null && uri.isNotEmpty()) {
            try {
                this.uri = URL(uri)
                ret = true
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }
        }
        return ret
    }


    /**
     * 파라메터 유효성 체크
     * @param key [String]
     * @param value [String]
     * @return boolean
     */
    private fun isValidParam(key: String?, value: String?): Boolean {
        return key != null && key.isNotEmpty() && value != null && value.isNotEmpty()
    }

    /**
     * 파라메터 등록
     * @param key [String]
     * @param value [String]
     * @return boolean
     */
    fun addParam(key: String?, value: String?): Boolean {
        var ret = false
        if (!hasParams()) {
            return false
        }
        if (key == null || key.isEmpty()) {
            return false
        }
        // Only a null value is rejected, so an empty value is stored and later sent as "key=".
        if (value == null) {
            return false
        }
        try {
            params!![key] = value
            ret = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ret
    }

    /**
     * URI 등록
     * @param uri [String]
     * @return boolean
     */
    fun addParam(uri: String): Boolean {
        // Shares the name addParam but sets the target URL instead of adding a pair; it returns
        // false for null, empty or malformed input.
        return parseUri(uri)
    }

    /**
     * AsyncTask를 생성하고 결과를 리턴
     * @return [Boolean]
     * @throws HTTPHelperException [Exception]
     */
    @Throws(HTTPHelperException::class)
    fun execute(): Boolean {
        // 요청에 의한 통신 접속
        val task = HttpConnectionTask()
        var code = 0
        try {
            // get() waits for doInBackground; an interruption or an exception escaping the task
            // leaves code at 0. For example, running with no URL set makes uri!! throw inside the
            // task, and get() then reports it as an ExecutionException.
            code = task.execute().get()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        }
        // For example, 204 passes, while 301, 500 or the 0 left after a failure all throw.
        if (code < 200 || code > 299) {
            throw HTTPHelperException(code, httpStatusReason.toString())
        }
        return true
    }

    inner class HTTPHelperException : Exception {
        var reasonMessage: String? = null
        private var error: Error.HTTP? = null
        var statusCode = 0

        constructor(error: Error.HTTP) {
            this.error = error
        }

        constructor(statusCode: Int, message: String) {
            // This constructor always tags the exception with Error.HTTP.E21001 and keeps the raw
            // status code separately in statusCode.
            this.error = Error.HTTP.E21001
            this.statusCode = statusCode
            this.reasonMessage = message
        }

        val errorCode: Int
            get() = error!!.errorCode

        fun errorMessageCode(): Int {
            if (error == null) {
                throw NullPointerException()
            }
            return error!!.resultCode
        }
    }

    /**
     * AsyncTask implements
     *
     */
    @SuppressLint("StaticFieldLeak")
    inner class HttpConnectionTask : AsyncTask<Void, Void, Int>() {
        private var mUrlConnection: HttpURLConnection? = null
        private var `in`: InputStream? = null

        override fun doInBackground(vararg param: Void): Int? {
            // Initial HTTP Connection
            try {
                // The cast expects an http or https URL; an IOException here is only logged, so
                // mUrlConnection stays null on the first run.
                mUrlConnection = uri!!.openConnection() as HttpURLConnection
                mUrlConnection!!.connectTimeout = 3000
                mUrlConnection!!.readTimeout = 3000
                // The request method is fixed to POST here, whichever METHOD constant exists.
                mUrlConnection!!.requestMethod = "POST"

                // 전송할 데이터가 있을경우 사용
                mUrlConnection!!.doOutput = true
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // Initial HTTP Response
            statusCode = 0
            httpStatusReason = null
            try {
                // 파라메터 유효성 체크 (결과는 사용하지 않음)
                isValidParam("content-type", "application/x-www-form-urlencoded")
                try {
                    // DATA 전송 (POST only)
                    val os = mUrlConnection!!.outputStream
                    val writer: BufferedWriter
                    writer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        BufferedWriter(OutputStreamWriter(os, StandardCharsets.UTF_8))
                    } else {
                        BufferedWriter(OutputStreamWriter(os, Charset.forName("UTF-8")))
                    }
                    val content = StringBuffer()
                    if (params != null && !params!!.isEmpty()) {
                        // Map 의 size 를 가져옴
                        // 순차적으로 가지고 오기 위함
                        var count = params!!.size
                        // Map 의 엔트리에서 key 를 가져옴
                        for (key in params!!.keys) {
                            // Keys and values are written verbatim, so {a=1, b=x} becomes
                            // "a=1&b=x".
                            content.append(key).append("=").append(params!![key])
                            // count reaches 0 only on the last entry, so '&' appears only between
                            // pairs.
                            if (--count > 0) {
                                content.append("&")
                            }
                        }
                        writer.write(content.toString())
                    }
                    writer.flush()
                    writer.close()
                    os.close()
                    // Reading responseCode completes the request and parses the status line.
                    statusCode = mUrlConnection!!.responseCode
                    `in` = mUrlConnection!!.inputStream
                    `in` = BufferedInputStream(`in`)
                    readStream(`in`!!)
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // For a 404, inputStream throws after statusCode was already set, so 404 is still
            // returned; a failure before responseCode returns 0.
            return statusCode
        }
    }

}
