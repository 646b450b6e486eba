/*
 * Reads and builds the Intents and URIs that carry commands between this app, browsers and other
 * apps. An IntentHelper instance wraps one Intent. It looks up string parameters first in the
 * extras and then in the data URI's query, using the wire names held by KEY. getCommand resolves a
 * CMD from those parameters, and type classifies the caller. The companion functions need no
 * instance. makeJavaScript builds a javascript: URL that posts a form from the current page,
 * makeURI joins key/value pairs into a Uri, and returnIntentToWeb picks a browser activity to open
 * a URL. The enums fix the string and numeric codes exchanged with callers.
 */
package com.fendetra.android.util

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri

class IntentHelper {
    companion object {
        /**
         * JS Code Helper. Only for WebViewClient.
         *
         * @param retURL [String]
         * @param params [Array]
         * @return [String]
         */
        fun makeJavaScript(retURL: String, vararg params: String): String {
            // The vararg is read as alternating key and value, and every piece passes through
            // jsString so it can sit inside single quotes.
            val finalUrl = StringBuilder("javascript:var to = " + jsString(retURL) + ";" + "var p = {")
            // Integer division pairs the arguments, so an odd trailing argument is ignored; for
            // example, five arguments give two pairs.
            val length = params.size / 2
            for (i in 0 until length) {
                if (i == 0) {
                    finalUrl.append(jsString(params[i * 2])).append(":").append(jsString(params[i * 2 + 1]))
                } else {
                    finalUrl.append(",").append(jsString(params[i * 2])).append(":").append(jsString(params[i * 2 + 1]))
                }
            }
            // The generated script builds a hidden POST form with one text input per pair, submits
            // it to the return URL and removes it again.
            finalUrl.append("};")
                    .append("var myForm = document.createElement('form');")
                    .append("myForm.method='post' ;")
                    .append("myForm.action = to;")
                    .append("for (var k in p) {")
                    .append("var myInput = document.createElement('input') ;")
                    .append("myInput.setAttribute('type', 'text');")
                    .append("myInput.setAttribute('name', k) ;")
                    .append("myInput.setAttribute('value', p[k]);")
                    .append("myForm.appendChild(myInput) ;")
                    .append("}")
                    .append("document.body.appendChild(myForm) ;")
                    .append("myForm.submit() ;")
                    .append("document.body.removeChild(myForm) ;")
            return finalUrl.toString()
        }

        private fun jsString(value: String): String {
            // The result is a single-quoted JavaScript literal.
            val sb = StringBuilder(value.length + 2).append('\'')
            for (c in value) {
                if (c.isLetterOrDigit() && c.toInt() < 128 || c == ' ' || c == '_' || c == '.' || c == '-') {
                    sb.append(c)
                } else {
                    sb.append(String.format("\\u%04x", c.toInt()))
                }
            }
            return sb.append('\'').toString()
        }

        fun makeURI(scheme: String?, domain: String, vararg params: String): Uri {
            val uri: StringBuilder = if (scheme == null) {
                StringBuilder("$domain?")
            } else {
                StringBuilder("$scheme://$domain?")
            }
            val length = params.size / 2
            for (i in 0 until length) {
                if (i <= 0) {
                    uri.append(params[i * 2]).append("=").append(params[i * 2 + 1])
                } else {
                    uri.append("&").append(params[i * 2]).append("=").append(params[i * 2 + 1])
                }
            }
            return Uri.parse(uri.toString())
        }

        /**
         * get default browser intent (for bridge app)
         *
         * @param url [Uri]
         * @return [Intent]
         */
        fun returnIntentToWeb(context: Context, defaultPackage: String?, url: Uri): Intent {
            val targetIntent = Intent(Intent.ACTION_VIEW, url)
            // Lists every activity that can view the URL; the loop below picks one of them.
            val candidateActivities = context.packageManager.queryIntentActivities(targetIntent, 0)
            var defaultResolveInfo: ResolveInfo? = null
            for (resolveInfo in candidateActivities) {
                // With no preferred package, or with "default", the first candidate whose app is a
                // system app or an updated system app wins; if there is none, defaultResolveInfo
                // stays null.
                if (defaultPackage == null || defaultPackage.isEmpty() || defaultPackage.equals("default", ignoreCase = true)) {
                    // 지정된 브라우저가 없으면 시스템 앱을 우선 선택
                    val flags = try {
                        context.packageManager.getApplicationInfo(
                                resolveInfo.activityInfo.packageName, 0
                        ).flags
                    } catch (e: PackageManager.NameNotFoundException) {
                        // An app that cannot be looked up is skipped instead of failing the whole
                        // search.
                        continue
                    }
                    if (flags and ApplicationInfo.FLAG_SYSTEM != 0 || flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0) {
                        defaultResolveInfo = resolveInfo
                        break
                    }
                    continue
                }
                // Reaching this line means defaultPackage is non-empty, so the !! holds. A package
                // name that contains it wins at once; otherwise the first candidate seen is the
                // fallback.
                if (resolveInfo.activityInfo.packageName.contains(defaultPackage!!)) {
                    defaultResolveInfo = resolveInfo
                    break
                } else if (defaultResolveInfo == null) {
                    defaultResolveInfo = resolveInfo
                }
            }
            // When no candidate was chosen, or the chosen package has no launch intent, the plain
            // ACTION_VIEW intent is returned instead.
            val resolveIntent = context.packageManager
                    .getLaunchIntentForPackage(defaultResolveInfo?.activityInfo?.packageName ?: return targetIntent)
                    ?: return targetIntent
            // The launch intent is turned back into a browsable view of the same URL, so that
            // package's launcher activity receives it.
            resolveIntent.action = Intent.ACTION_VIEW
            resolveIntent.addCategory(Intent.CATEGORY_BROWSABLE)
            resolveIntent.data = targetIntent.data
            return resolveIntent
        }
    }

    /** CMD Enumerator  */
    enum class CMD(private val command: String? = null, private val code: Int = 0) {
        /**
         * Each constant pairs a wire string with a numeric code. No constant uses code 11, and
         * UNKNOWN has a null string and code 0.
         */
        Management("mngmt", 1), LicenseInfo("licenseInfo", 2), Import("import", 3), Export("export", 4), Issue("issue", 5),
        Renew("renew", 6), Disuse("disuse", 7), Esign("esign", 8), EsignWithEncVID("esignWithEncVID", 9), Etax("etax", 10),
        Vidr("vidr", 12), BackupStore("backupStore", 13), BackupLoad("backupLoad", 14), UNKNOWN;

        fun compare(cmd: String?): Boolean {
            var ret = false
            if (cmd != null) {
                // UNKNOWN's command is null, so comparing it against any non-null string is false.
                ret = cmd == command
            }
            return ret
        }

        override fun toString(): String {
            // UNKNOWN prints as an empty string rather than its constant name.
            return if (command != null && command.isNotEmpty()) command else ""
        }

        fun compare(code: Int): Boolean {
            var ret = false
            ret = code == this.code
            return ret
        }

        companion object {
            /**
             * CMD 문자열과 매칭되는 CMD Enumerator 리턴
             * @param cmd [String]
             * @return [CMD]
             */
            fun find(cmd: String?): CMD {
                if (cmd == null) {
                    return UNKNOWN
                }
                // This is a linear scan in declaration order; UNKNOWN never matches because its
                // command is null, so it is returned only as the fallback.
                for (c in values()) {
                    if (cmd == c.command) {
                        return c
                    }
                }
                return UNKNOWN
            }

            /**
             * Only UNKNOWN has code 0, so find(0) returns UNKNOWN as well.
             */
            fun find(code: Int): CMD {
                for (c in values()) {
                    if (code == c.code) {
                        return c
                    }
                }
                return UNKNOWN
            }
        }
    }

    enum class TYPE {
        REQUEST, RESPONSE, UNKNOWN
    }

    enum class CallerType(private val value: String? = null) {
        WEB("web"), APPLICATION("application"), HYBRID("hybrid"), PUSH("push"), LIBRARY("library"), UNKNOWN;

        override fun toString(): String {
            return if (value != null && value.isNotEmpty()) value else ""
        }
    }

    /** Key Enumerator  */
    enum class KEY(private val key: String? = null) {
        Command("cmd"), RequestCode("requestCode"), ResultState("resultState"),

        ReturnURL("retURL"),
        AppKey("appkey"),
        Data("data"),
        Option("option"),
        RtnParam("rtnParam"),
        EncVID("encVid"),
        SIDOption("sidOption"),
        SIDValue("sidValue"),
        ProxyURL("procURL"),
        P12("p12"),
        P12Key("p12key"),
        Caller("caller"),
        CallerActivity("callerActivity"),

        // 결과
        Result("result"),
        ErrorCode("errCode"),
        ErrorMessage("errMsg"),
        RelayErrorCode("relayErrCode"),
        RelayErrorMessage("relayErrMsg"),
        Debug("debug"),
        /**
         * This key holds a browser's extra name rather than a short parameter name; type() checks
         * the same literal to tell browser launches apart.
         */
        BrowserTab("com.android.browser.application_id"),
        UNKNOWN;

        override fun toString(): String {
            return if (key != null && key.isNotEmpty()) key.toString() else ""
        }
    }

    private var intent: Intent? = null

    /**
     * @param intent intent
     */
    constructor(intent: Intent) {
        this.intent = intent
    }

    /**
     * KEY 값이 매칭되는 Intent 파라미터 값 반환
     *
     * @param key [KEY]
     * @return [String]
     */
    private fun getParameterValue(key: KEY): String? {
        return findParameter(key.toString())
    }

    private fun findParameter(key: String): String? {
        var retValue: String? = null
        // Without a non-empty data URI or non-empty extras, every lookup returns null.
        if (!hasPayload()) {
            return null
        }

        // Intent extras
        val extras = intent!!.extras
        if (extras != null) {
            retValue = extras.getString(key)
            // An empty extra counts as absent, so the same key in the URI query is used instead; a
            // non-empty extra always wins over the query.
            if (retValue != null && retValue.isNotEmpty()) {
                return retValue
            }
        }

        // URI query parameter
        if (intent!!.data != null) {
            retValue = intent!!.data!!.getQueryParameter(key)
            if (retValue != null && retValue.isNotEmpty()) {
                return retValue
            }
        }
        return null
    }

    private fun hasPayload(): Boolean {
        if (intent == null) {
            return false
        }
        val uri = intent!!.data
        val extras = intent!!.extras
        // A non-empty data URI alone counts as payload, even when the extras are empty.
        if (uri != null && uri.toString().isNotEmpty()) {
            return true
        }
        return if (extras == null || extras.isEmpty) {
            false
        } else true
    }

    fun addParameter(key: KEY, value: String) {
        // An Intent with neither extras nor data is left unchanged, so this cannot start an empty
        // Intent.
        if (!hasPayload()) {
            return
        }
        intent!!.putExtra(key.toString(), value)
    }

    /**
     * Command 값 반환
     *
     * @return command [CMD]
     */
    fun getCommand(): CMD {
        val cmd = findParameter(KEY.Command.toString())
        // The requestCode string is passed to the String overload of compare, so it must equal the
        // command string. For example, cmd "issue" with requestCode "issue" gives Issue, while
        // requestCode "5" gives UNKNOWN.
        val code = findParameter(KEY.RequestCode.toString())
        var command = CMD.find(cmd)
        if (!command.compare(code)) {
            command = CMD.UNKNOWN
        }
        return command
    }

    fun hasParameter(key: KEY): Boolean {
        return getParameterValue(key) != null
    }

    /**
     * Intent의 번들과 URI를 확인하여 Caller Type 결과 반환
     * Push 예약어: PUSH 타입
     * 브라우저가 아닌 번들: APPLICATION 타입
     * URI 쿼리: WEB 타입
     * @return Caller Type
     */
    fun type(): CallerType {
        // 호출된 결과에 Intent가 없을경우 UNKNOWN
        if (!hasPayload()) {
            return CallerType.UNKNOWN
        }
        val extras = intent!!.extras

        // 번들 사이즈가 있고 Push 예약어 등록시 안드로이드 푸시호출
        if (extras != null && extras.size() > 0) {
            // Android Push Type
            val pushProtocol = extras.getString("pushProtocol")
            // getString returns null when the extra holds a non-String value, so such an Intent is
            // not treated as PUSH.
            if (pushProtocol != null) {
                return CallerType.PUSH
            }
            if (!extras.containsKey("com.android.browser.application_id")) {
                return CallerType.APPLICATION
            }
        }
        val uri = intent!!.data
        if (uri != null && uri.encodedQuery != null && uri.encodedQuery!!.isNotEmpty()) {
            return CallerType.WEB
        }
        return CallerType.UNKNOWN
    }

    val isApplicationCaller: Boolean
        get() = false

    /**
     * Takes a raw wire name, so it can check keys that KEY does not define.
     */
    fun hasParameter(key: String): Boolean {
        return findParameter(key) != null
    }
}
