/*
 * Acts as a splash screen that waits one second on each resume and then forwards to
 * CloudMainActivity, choosing the page it starts on. The choice comes from a "requestCode" in the
 * intent extras. When the extras are absent, empty or carry Browser.EXTRA_APPLICATION_ID, the
 * "requestCode" query parameter of the intent URI decides instead, and with neither, the choice
 * rests on whether a stored access token exists. Every route first resets the "webviewTab"
 * preference, starts the main activity with CLEAR_TOP and SINGLE_TOP so an existing instance is
 * reused, finishes this activity and fades between the two.
 */
package com.fendetra.android.cloud.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Browser

import com.fendetra.android.R
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.util.Util

class CloudIntroActivity : Activity() {

    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_intro)
    }

    /**
     * Routing runs on every resume, not only on creation, so returning to this screen posts the
     * delayed forward again.
     */
    override fun onResume() {
        super.onResume()

        Util.getAdvertiseId(this)
        initialize()
    }

    override fun onPause() {
        handler.removeCallbacksAndMessages(null)
        super.onPause()
    }

    /**
     * Each call posts one runnable with a one-second delay. All routing happens inside the
     * runnable and reads the intent at the moment it runs.
     */
    fun initialize() {
        val timerTask = Runnable {
            val intent = getIntent()
            val uri: Uri? = intent?.data
            val bundle: Bundle? = intent?.extras
            FendetraSign.setSharedPreferenceData(this@CloudIntroActivity, "SecaasInfo", "webviewTab", "")
            // A browser link launch carries EXTRA_APPLICATION_ID in its extras, so such launches
            // are sent to the URI branch and the link's own query decides the route.
            if (bundle != null && !bundle.isEmpty() && !bundle.containsKey(Browser.EXTRA_APPLICATION_ID)) {
                // getInt returns 0 when the key is missing, so extras without a requestCode take
                // the 0 branch.
                val requestCode = bundle.getInt("requestCode")
                when (requestCode) {
                    // Code 0 from extras opens the main activity with no InitPage extra, leaving
                    // the starting page to CloudMainActivity.
                    0 -> {
                        val intent = Intent(this@CloudIntroActivity, CloudMainActivity::class.java)
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        startActivity(intent)
                        finish()
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }
                    // Of all the routes, only 101 also passes requestCode on to the main activity.
                    101 -> {
                        val intent = Intent(this@CloudIntroActivity, CloudMainActivity::class.java)
                        intent.putExtra("InitPage", "https://cloud.example:8443/member/register/step4")// 회원가입 창으로 이동
                        intent.putExtra("requestCode", requestCode)
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                        )
                        startActivity(intent)
                        finish()
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }
                    else -> {
                        // Any other code from extras picks between the two token-based pages by
                        // whether a non-empty access token is stored.
                        val sharedPreferenceData: CharSequence? = FendetraSign.getSharedPreferenceData(this@CloudIntroActivity, "SecaasInfo", "accessToken")
                        if (!sharedPreferenceData.isNullOrEmpty()) {
                            val intent = Intent(this@CloudIntroActivity, CloudMainActivity::class.java)
                            intent.putExtra("InitPage", "https://cloud.example:8443/pdf/view")
                            intent.addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            startActivity(intent)
                            finish()
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        } else {
                            val intent = Intent(this@CloudIntroActivity, CloudMainActivity::class.java)
                            intent.putExtra("InitPage", "https://cloud.example:8443/non/member/view")
                            intent.addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            startActivity(intent)
                            finish()
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        }
                    }
                }
            } else {
                // A URI with a non-empty query is routed by its requestCode parameter. A missing,
                // empty or non-numeric parameter counts as 0.
                if (uri != null && uri.encodedQuery != null && uri.encodedQuery!!.length > 0) {
                    var requestParamStr = uri.getQueryParameter("requestCode")
                    val requestCode =
                        if (requestParamStr == null || requestParamStr.length == 0) {
                            0
                        } else {
                            requestParamStr.toIntOrNull() ?: 0
                        }
                    when (requestCode) {
                        // Here 0 makes the token-based choice, the reverse of the extras path,
                        // where 0 opens no InitPage. For example, a query of requestCode=0 with a
                        // stored token opens the same page as a token holder with no query at all.
                        0 -> {
                            val sharedPreferenceData: CharSequence? = FendetraSign.getSharedPreferenceData(this@CloudIntroActivity, "SecaasInfo", "accessToken")
                            if (!sharedPreferenceData.isNullOrEmpty()) {
                                val intent = Intent(this@CloudIntroActivity, CloudMainActivity::class.java)
                                intent.putExtra("InitPage", "https://cloud.example:8443/pdf/view")
                                intent.addFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                                )
                                startActivity(intent)
                                finish()
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                            } else {
                                val intent = Intent(this@CloudIntroActivity, CloudMainActivity::class.java)
                                intent.putExtra("InitPage", "https://cloud.example:8443/non/member/view")
                                intent.addFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                                )
                                startActivity(intent)
                                finish()
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                            }
                        }
                        101 -> {
                            val intent = Intent(this@CloudIntroActivity, CloudMainActivity::class.java)
                            intent.putExtra("InitPage", "https://cloud.example:8443/member/register/step4")// 회원가입 창으로 이동
                            intent.addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                            )
                            startActivity(intent)
                            finish()
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        }
                        else -> {
                            // Codes other than 0 and 101 from the URI open the main activity
                            // without an InitPage extra.
                            val intent = Intent(this@CloudIntroActivity, CloudMainActivity::class.java)
                            intent.addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            startActivity(intent)
                            finish()
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        }
                    }
                } else {
                    // With neither usable extras nor a query, a stored non-empty token selects the
                    // first page and a missing or empty token the second.
                    val sharedPreferenceData: CharSequence? = FendetraSign.getSharedPreferenceData(this@CloudIntroActivity, "SecaasInfo", "accessToken")
                    if (!sharedPreferenceData.isNullOrEmpty()) {
                        val intent = Intent(this@CloudIntroActivity, CloudMainActivity::class.java)
                        intent.putExtra("InitPage", "https://cloud.example:8443/pdf/view")
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        startActivity(intent)
                        finish()
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    } else {
                        val intent = Intent(this@CloudIntroActivity, CloudMainActivity::class.java)
                        intent.putExtra("InitPage", "https://cloud.example:8443/non/member/view")
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        startActivity(intent)
                        finish()
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }
                }
            }
        }
        // The one-second delay keeps the intro layout on screen before the forward; onPause
        // removes the posted runnable.
        handler.postDelayed(timerTask, 1000)
    }
}
