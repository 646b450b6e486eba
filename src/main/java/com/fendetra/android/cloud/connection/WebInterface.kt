/*
 * Connects a web page in a WebView with the hosting CloudMainActivity, in both directions. Page
 * scripts call the @JavascriptInterface methods. Each one checks that its required strings are
 * non-null and non-empty, shows a long toast naming the first missing one and stops, or else
 * forwards to the matching activity method. The activity answers through the javascriptCallback
 * overloads. Each overload builds a CallbackTask that escapes the string arguments and posts a
 * runnable to the WebView, which calls the named page function with them as quoted strings.
 * setJavascriptCallback must supply the WebView before any callback runs.
 */
package com.fendetra.android.cloud.connection

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Toast

import com.fendetra.android.cloud.view.CloudMainActivity
import com.fendetra.exception.USToolkitException

import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

/**
 * Every forwarding method casts context to CloudMainActivity at call time, so the cast throws if
 * context is null or is some other Context.
 */
class WebInterface(private val context: Context?) {
    /**
     * Holds only the most recently started task. Each javascriptCallback call replaces it.
     */
    private var callbackTask: CallbackTask? = null
    /**
     * Set by setJavascriptCallback and read with !! inside CallbackTask, so it must be non-null
     * before any callback task runs.
     */
    internal var webView: WebView? = null

    @JavascriptInterface
    @Throws(
        USToolkitException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    fun getMemberInfo() {
        (context as CloudMainActivity).getMemberInfo()
    }

    @JavascriptInterface
    @Throws(
        USToolkitException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    /**
     * Checks userName, password, userEmail and id in that order, and only the first missing one
     * gets a toast. For example, a null password together with an empty id shows only the password
     * toast and forwards nothing.
     */
    fun sendMemberInfo(userName: String?, password: String?, userEmail: String?, id: String?) {
        if (userName == null || userName.length == 0) {
            Toast.makeText(context, "userName 데이터가 없습니다.", Toast.LENGTH_LONG).show()
            return
        } else if (password == null || password.length == 0) {
            Toast.makeText(context, "password 데이터가 없습니다.", Toast.LENGTH_LONG).show()
            return
        } else if (userEmail == null || userEmail.length == 0) {
            Toast.makeText(context, "userEmail 데이터가 없습니다.", Toast.LENGTH_LONG).show()
            return
        } else if (id == null || id.length == 0) {
            Toast.makeText(context, "id 데이터가 없습니다.", Toast.LENGTH_LONG).show()
            return
        }
        (context as CloudMainActivity).setMemberInfo(userName, password, userEmail, id)
    }

    @JavascriptInterface
    @Throws(
        USToolkitException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    /**
     * Like getMemberInfo, this forwards with no arguments and no checks. The token values come
     * back later through sendEigenvalue.
     */
    fun getTokenInfo() {
        (context as CloudMainActivity).getTokenInfo()
    }

    /**
     * division is checked first. Division "2" needs only accessToken. Any other non-empty division
     * also needs refreshToken before setTokenInfo receives all three. For example, division "1"
     * with accessToken "a" and an empty refreshToken shows the refreshToken toast and forwards
     * nothing.
     */
    @JavascriptInterface
    fun sendEigenvalue(accessToken: String?, refreshToken: String?, division: String?) {
        if (division == null || division.length == 0) {
            Toast.makeText(context, "division 데이터가 없습니다.", Toast.LENGTH_LONG).show()
            return
        }
        // This is an exact string comparison, so values such as "02" or " 2" take the branch that
        // also requires a refresh token.
        if (division == "2") {
            if (accessToken == null || accessToken.length == 0) {
                Toast.makeText(context, "accessToken 데이터가 없습니다.", Toast.LENGTH_LONG).show()
                return
            }
            // Division "2" carries no refresh token
            (context as CloudMainActivity).setTokenInfo(accessToken, null, division)
            return
        } else {
            if (accessToken == null || accessToken.length == 0) {
                Toast.makeText(context, "accessToken 데이터가 없습니다.", Toast.LENGTH_LONG).show()
                return
            } else if (refreshToken == null || refreshToken.length == 0) {
                Toast.makeText(context, "refreshToken 데이터가 없습니다.", Toast.LENGTH_LONG).show()
                return
            }
        }
        (context as CloudMainActivity).setTokenInfo(accessToken, refreshToken, division)
    }

    /**
     * Validates productType, then fidoProtocol. generateRequestForFido receives them with the
     * protocol first, the reverse of this method's parameter order.
     */
    @JavascriptInterface
    fun fidoRegStep1(productType: String?, appKey: String?, fidoProtocol: String?) {
        if (productType == null || productType.length == 0) {
            Toast.makeText(context, "productType 데이터가 없습니다.", Toast.LENGTH_LONG).show()
            return
        } else if (fidoProtocol == null || fidoProtocol.length == 0) {
            Toast.makeText(context, "fidoProtocol 데이터가 없습니다.", Toast.LENGTH_LONG).show()
            return
        }
        (context as CloudMainActivity).generateRequestForFido(fidoProtocol, productType)
    }

    /**
     * Second registration step. A non-empty resMessage goes to requestMessageParsingForFido, the
     * same activity method that fidoAuthStep2 uses.
     */
    @JavascriptInterface
    fun fidoRegStep2(resMessage: String?) {
        if (resMessage == null || resMessage.length == 0) {
            Toast.makeText(context, "resMessage 데이터가 없습니다.", Toast.LENGTH_LONG).show()
            return
        }
        (context as CloudMainActivity).requestMessageParsingForFido(resMessage)
    }

    /**
     * Final registration step. responseMessageParsingForFido is shared with the last step of the
     * deregistration and authentication flows, and only fidoResult is passed to it.
     */
    @JavascriptInterface
    fun fidoRegStep3(fidoResult: String?) {
        if (fidoResult == null || fidoResult.length == 0) {
            Toast.makeText(context, "fidoResult 데이터가 없습니다.", Toast.LENGTH_LONG).show()
            return
        }
        (context as CloudMainActivity).responseMessageParsingForFido(fidoResult)
    }

    /**
     * Performs the same checks and the same activity call as fidoRegStep1, and nothing in this
     * method distinguishes deregistration from registration.
     */
    @JavascriptInterface
    fun fidoDeRegStep1(productType: String?, appKey: String?, fidoProtocol: String?) {
        if (productType == null || productType.length == 0) {
            Toast.makeText(context, "productType 데이터가 없습니다.", Toast.LENGTH_LONG).show()
            return
        } else if (fidoProtocol == null || fidoProtocol.length == 0) {
            Toast.makeText(context, "fidoProtocol 데이터가 없습니다.", Toast.LENGTH_LONG).show()
            return
        }
        (context as CloudMainActivity).generateRequestForFido(fidoProtocol, productType)
    }

    /**
     * Deregistration has two steps. Its second step goes straight to responseMessageParsingForFido
     * without passing through requestMessageParsingForFido.
     */
    @JavascriptInterface
    fun fidoDeRegStep2(fidoResult: String?) {
        if (fidoResult == null || fidoResult.length == 0) {
            Toast.makeText(context, "fidoResult 데이터가 없습니다.", Toast.LENGTH_LONG).show()
            return
        }
        (context as CloudMainActivity).responseMessageParsingForFido(fidoResult)
    }

    /**
     * Like deleteUser, nonMemberFidoAuth, selectPdf and biometricCheck, this takes no arguments
     * and forwards without checks.
     */
    @JavascriptInterface
    fun goCertCenter() {
        (context as CloudMainActivity).goCertCenter()
    }

    @JavascriptInterface
    fun deleteUser() {
        (context as CloudMainActivity).deleteUser()
    }

    @JavascriptInterface
    fun nonMemberFidoAuth() {
        (context as CloudMainActivity).nonMemberFidoAuth()
    }

    @JavascriptInterface
    fun selectPdf() {
        (context as CloudMainActivity).selectPdf()
    }

    /**
     * Validates binaryFile, then fileName, before calling the activity's externalPdf, which takes
     * no arguments.
     */
    @JavascriptInterface
    fun externalPdf(binaryFile: String?, fileName: String?) {
        if (binaryFile == null || binaryFile.length == 0) {
            Toast.makeText(context, "binaryFile 데이터가 없습니다.", Toast.LENGTH_LONG).show()
            return
        } else if (fileName == null || fileName.length == 0) {
            Toast.makeText(context, "fileName 데이터가 없습니다.", Toast.LENGTH_LONG).show()
            return
        }
        (context as CloudMainActivity).externalPdf()
    }

    /**
     * Performs the same validation and forwarding as fidoRegStep1. Here appKey is declared as a
     * non-null String.
     */
    @JavascriptInterface
    fun fidoAuthStep1(productType: String?, appKey: String, fidoProtocol: String?) {
        if (productType == null || productType.length == 0) {
            Toast.makeText(context, "productType 데이터가 없습니다.", Toast.LENGTH_LONG).show()
            return
        } else if (fidoProtocol == null || fidoProtocol.length == 0) {
            Toast.makeText(context, "fidoProtocol 데이터가 없습니다.", Toast.LENGTH_LONG).show()
            return
        }
        (context as CloudMainActivity).generateRequestForFido(fidoProtocol, productType)
    }

    /**
     * Second authentication step, identical in behaviour to fidoRegStep2.
     */
    @JavascriptInterface
    fun fidoAuthStep2(resMessage: String?) {
        if (resMessage == null || resMessage.length == 0) {
            Toast.makeText(context, "resMessage 데이터가 없습니다.", Toast.LENGTH_LONG).show()
            return
        }
        (context as CloudMainActivity).requestMessageParsingForFido(resMessage)
    }

    /**
     * Final authentication step, identical in behaviour to fidoRegStep3.
     */
    @JavascriptInterface
    fun fidoAuthStep3(fidoResult: String?) {
        if (fidoResult == null || fidoResult.length == 0) {
            Toast.makeText(context, "fidoResult 데이터가 없습니다.", Toast.LENGTH_LONG).show()
            return
        }
        (context as CloudMainActivity).responseMessageParsingForFido(fidoResult)
    }

    /**
     * The page sees this method as getUUID, while the activity method it calls is spelled getUuid.
     */
    @JavascriptInterface
    fun getUUID() {
        (context as CloudMainActivity).getUuid()
    }

    @JavascriptInterface
    fun biometricCheck() {
        (context as CloudMainActivity).biometricCheck()
    }

    /**
     * Both parameters are non-null types, so only emptiness is checked. The first toast labels
     * fileData as "file".
     */
    @JavascriptInterface
    fun downloadFile(fileData: String, fileName: String) {
        if (fileData.length == 0) {
            Toast.makeText(context, "file 데이터가 없습니다.", Toast.LENGTH_LONG).show()
            return
        } else if (fileName.length == 0) {
            Toast.makeText(context, "fileName 데이터가 없습니다.", Toast.LENGTH_LONG).show()
            return
        }
        (context as CloudMainActivity).downloadFile(fileData, fileName)
    }

    @JavascriptInterface
    @Throws(IOException::class)
    fun shareFile(signatureFile: String?, fileName: String?) {
        if (signatureFile == null || signatureFile.length == 0) {
            Toast.makeText(context, "signatureFile 데이터가 없습니다.", Toast.LENGTH_LONG).show()
            return
        } else if (fileName == null || fileName.length == 0) {
            Toast.makeText(context, "fileName 데이터가 없습니다.", Toast.LENGTH_LONG).show()
            return
        }
        (context as CloudMainActivity).shareFile(signatureFile, fileName)
    }

    /**
     * Despite its name, this only stores the WebView that later callback scripts run in. It must
     * be called before any javascriptCallback.
     */
    fun setJavascriptCallback(webView: WebView) {
        this.webView = webView
    }

    /**
     * The one- to four-argument overloads take strings only. An AsyncTask instance can execute
     * only once, so every call creates a new task.
     */
    fun javascriptCallback(callback: String, param1: String) {
        callbackTask = CallbackTask(callback, param1)
        callbackTask!!.execute()
    }

    fun javascriptCallback(callback: String, param1: String, param2: String) {
        callbackTask = CallbackTask(callback, param1, param2)
        callbackTask!!.execute()
    }

    fun javascriptCallback(callback: String, param1: String, param2: String, param3: String) {
        callbackTask = CallbackTask(callback, param1, param2, param3)
        callbackTask!!.execute()
    }

    fun javascriptCallback(callback: String, param1: String, param2: String, param3: String, param4: String) {
        callbackTask = CallbackTask(callback, param1, param2, param3, param4)
        callbackTask!!.execute()
    }

    /**
     * The five- and six-argument overloads take an Int first, which reaches the page as its
     * decimal text in quotes; for example, 3 arrives as '3'.
     */
    fun javascriptCallback(
        callback: String,
        param1: Int,
        param2: String,
        param3: String,
        param4: String,
        param5: String,
    ) {
        callbackTask = CallbackTask(callback, param1, param2, param3, param4, param5)
        callbackTask!!.execute()
    }

    fun javascriptCallback(
        callback: String,
        param1: Int,
        param2: String,
        param3: String,
        param4: String,
        param5: String,
        param6: String,
    ) {
        callbackTask = CallbackTask(callback, param1, param2, param3, param4, param5, param6)
        callbackTask!!.execute()
    }

    // Calls the named JavaScript function in the WebView with up to six string arguments
    @SuppressLint("StaticFieldLeak")
    private inner class CallbackTask : AsyncTask<Void?, Void?, Void?> {
        private var args: ArrayList<String>? = null

        /**
         * Inserted into the script as a bare function name and not escaped, so it must already be
         * a valid JavaScript callee such as a global function name.
         */
        private var callbackName: String? = null
        /**
         * Set to 1 through 6 by the constructor used. run() picks its script template by this
         * value, and any other value would emit nothing.
         */
        private var paramCount = 0
        /**
         * Slots param1 to param6 hold escaped text, or an Int's digits in the five- and
         * six-argument forms. Slots beyond paramCount stay null and are never read.
         */
        private var param1: String? = null
        private var param2: String? = null
        private var param3: String? = null
        private var param4: String? = null
        private var param5: String? = null
        private var param6: String? = null

        init {
            if (args == null) {
                args = ArrayList()
            } else {
                args!!.clear()
            }
        }

        /**
         * Each constructor escapes its strings at construction, so run() only concatenates.
         * Backslashes are doubled before quotes are escaped, so the escape backslashes added later
         * are not doubled again. For example, the text a'b\ becomes a\'b\\, and the page receives
         * a'b\.
         */
        constructor(callback: String, param1: String) {
            callbackName = callback
            paramCount = 1
            this.param1 = escapeForJs(param1)
        }

        constructor(callback: String, param1: String, param2: String) {
            callbackName = callback
            paramCount = 2
            this.param1 = escapeForJs(param1)
            this.param2 = escapeForJs(param2)
        }

        constructor(callback: String, param1: String, param2: String, param3: String) {
            callbackName = callback
            paramCount = 3
            this.param1 = escapeForJs(param1)
            this.param2 = escapeForJs(param2)
            this.param3 = escapeForJs(param3)
        }

        constructor(callback: String, param1: String, param2: String, param3: String, param4: String) {
            callbackName = callback
            paramCount = 4
            this.param1 = escapeForJs(param1)
            this.param2 = escapeForJs(param2)
            this.param3 = escapeForJs(param3)
            this.param4 = escapeForJs(param4)
        }

        constructor(callback: String, param1: Int, param2: String, param3: String, param4: String, param5: String) {
            callbackName = callback
            paramCount = 5
            this.param1 = param1.toString()
            this.param2 = escapeForJs(param2)
            this.param3 = escapeForJs(param3)
            this.param4 = escapeForJs(param4)
            this.param5 = escapeForJs(param5)
        }

        constructor(callback: String, param1: Int, param2: String, param3: String, param4: String, param5: String, param6: String) {
            callbackName = callback
            paramCount = 6
            this.param1 = param1.toString()
            this.param2 = escapeForJs(param2)
            this.param3 = escapeForJs(param3)
            this.param4 = escapeForJs(param4)
            this.param5 = escapeForJs(param5)
            this.param6 = escapeForJs(param6)
        }

        // Makes a value safe to place inside a single-quoted JavaScript string literal
        private fun escapeForJs(value: String): String =
            value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")

        /**
         * Runs on a background thread, where the WebView must not be touched, so it only posts a
         * runnable to the WebView's thread. The script runs after this method has returned.
         */
        override fun doInBackground(vararg params: Void?): Void? {
            webView!!.post(EvaluateJsRunnable(this))
            return null
        }

        /**
         * Builds callbackName('p1', ..., 'pN') with N equal to paramCount. For example, paramCount
         * 2 with callbackName onDone and values ok and x gives onDone('ok', 'x').
         */
        private inner class EvaluateJsRunnable(private val callbackTask: CallbackTask) : Runnable {
            override fun run() {
                // evaluateJavascript exists from API 19 onward. Older versions run the same text
                // through loadUrl, where the javascript: prefix makes the URL execute as script.
                val sdk = Build.VERSION.SDK_INT
                if (callbackTask.paramCount == 1) {
                    if (sdk >= 19) {
                        // Here JavaScript parses the leading "javascript:" as a statement label,
                        // so the call after it still runs.
                        webView!!.evaluateJavascript(
                            "javascript:" + callbackTask.callbackName + "('" + callbackTask.param1 + "')",
                            null,
                        )
                    } else {
                        webView!!.loadUrl(
                            "javascript:" + callbackTask.callbackName + "('" + callbackTask.param1 + "')",
                        )
                    }
                } else if (callbackTask.paramCount == 2) {
                    if (sdk >= 19) {
                        webView!!.evaluateJavascript("javascript:" + callbackTask.callbackName + "('" + callbackTask.param1 + "', '" + callbackTask.param2 + "')", null)
                    } else {
                        webView!!.loadUrl(
                            "javascript:" + callbackTask.callbackName + "('" + callbackTask.param1 + "', '" + callbackTask.param2 + "')",
                        )
                    }
                } else if (callbackTask.paramCount == 3) {
                    if (sdk >= 19) {
                        // The extra spaces between arguments in these templates do not change the
                        // call the page receives.
                        webView!!.evaluateJavascript(
                            "javascript:" + callbackTask.callbackName + "('" + callbackTask.param1 + "', '" + callbackTask.param2 + "',  '" + callbackTask.param3 + "')",
                            null,
                        )
                    } else {
                        webView!!.loadUrl(
                            "javascript:" + callbackTask.callbackName + "('" + callbackTask.param1 + "', '" + callbackTask.param2 + "',  '" + callbackTask.param3 + "')",
                        )
                    }
                } else if (callbackTask.paramCount == 4) {
                    if (sdk >= 19) {
                        webView!!.evaluateJavascript(
                            "javascript:" + callbackTask.callbackName + "('" + callbackTask.param1 + "', '" + callbackTask.param2 + "',  '" + callbackTask.param3 + "',  '" + callbackTask.param4 + "')",
                            null,
                        )
                    } else {
                        webView!!.loadUrl(
                            "javascript:" + callbackTask.callbackName + "('" + callbackTask.param1 + "', '" + callbackTask.param2 + "',  '" + callbackTask.param3 + "',  '" + callbackTask.param4 + "')",
                        )
                    }
                } else if (callbackTask.paramCount == 5) {
                    if (sdk >= 19) {
                        webView!!.evaluateJavascript(
                            "javascript:" + callbackTask.callbackName + "('" + callbackTask.param1 + "', '" + callbackTask.param2 + "',  '" + callbackTask.param3
                                    + "',  '" + callbackTask.param4 + "',  '" + callbackTask.param5 + "')",
                            null,
                        )
                    } else {
                        webView!!.loadUrl(
                            "javascript:" + callbackTask.callbackName + "('" + callbackTask.param1 + "', '" + callbackTask.param2 + "',  '" + callbackTask.param3
                                    + "',  '" + callbackTask.param4 + "',  '" + callbackTask.param5 + "')",
                        )
                    }
                } else if (callbackTask.paramCount == 6) {
                    if (sdk >= 19) {
                        // Six-argument template. Its first argument is the Int's digits, and the
                        // remaining five are escaped strings, all single-quoted.
                        webView!!.evaluateJavascript(
                            "javascript:" + callbackTask.callbackName + "('" + callbackTask.param1 + "', '" + callbackTask.param2 + "',  '" + callbackTask.param3
                                    + "',  '" + callbackTask.param4 + "',  '" + callbackTask.param5 + "'  ," + "'" + callbackTask.param6 + "')",
                            null,
                        )
                    } else {
                        webView!!.loadUrl(
                            "javascript:" + callbackTask.callbackName + "('" + callbackTask.param1 + "', '" + callbackTask.param2 + "',  '" + callbackTask.param3
                                    + "',  '" + callbackTask.param4 + "',  '" + callbackTask.param5 + "',   '" + callbackTask.param6 + "')",
                        )
                    }
                }
            }
        }
    }
}
