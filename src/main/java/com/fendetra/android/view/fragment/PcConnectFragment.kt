/*
 * Lets the user type a PC connection code, sends it through MessageRelay to a relay server, and
 * reports the server's answer in an alert dialog. A tap on the connect button validates the code,
 * sets mIsRunTime and calls sendConnectRequest. That method picks the server URL, attaches the
 * messaging token and hands responseHandler to reqSecretSpData. handleMessage later reads the
 * ResponseBody from the message bundle, shows the result and clears mIsRunTime. A three-minute
 * countdown runs while the fragment is resumed and stops once a request is sent or the fragment
 * pauses; isAdded and mIsPaused decide which dialogs appear.
 */
package com.fendetra.android.view.fragment

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import com.fendetra.android.R
import com.fendetra.messagerelay.MessageRelay
import com.fendetra.messagerelay.model.ResponseBody
import com.fendetra.messagerelay.model.Version
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.util.regex.Pattern

class PcConnectFragment : BasisFragment(), View.OnClickListener,
    View.OnKeyListener {
    private var connectCodeView: TextView? = null
    private var connectButton: Button? = null
    private var mLeftTimeView: TextView? = null
    private var inputMethodManager: InputMethodManager? = null

    private var messageRelay: MessageRelay? = null
    private var version: Version? = null

    private var errorMessage: String? = null
    private var fcmToken: String? = null
    /**
     * Copied from the text view by validateConnectCode and read by sendConnectRequest, so
     * validation must run before every send.
     */
    private var connectCode: String? = null
    private var serverUrl: String? = null
    /**
     * True between onPause and onResume; while true, responseHandler shows no dialog for a
     * response that fails the integrity check.
     */
    private var mIsPaused = false
    /**
     * Blocks overlapping requests: it is set before a request goes out and cleared at the end of
     * every handleMessage call, whatever the outcome, so taps in between are ignored.
     */
    private var mIsRunTime = false
    /**
     * Counts down 180 seconds in one-second ticks; onResume starts it again from the full three
     * minutes.
     */
    private val countDownTimer: CountDownTimer = object : CountDownTimer(180000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Example: 125000 ms left gives minutes 2 and sec 5, shown as 02:05; the fixed leading
            // zero on minutes works because minutes never exceed 3.
            val minutes = millisUntilFinished /1000 / 60
            val sec = millisUntilFinished /1000 % 60
            var result = ""
            result = "0$minutes"
            result += ":"
            result += if (sec < 10) {
                "0$sec"
            } else {
                "" + sec
            }
            result = "접속대기시간  $result"
            mLeftTimeView!!.text = result
        }

        override fun onFinish() {
            mLeftTimeView!!.text = ""
        }
    }
    /**
     * Handler() with no looper argument binds to the looper of the thread that creates the
     * fragment, so handleMessage runs on that thread.
     */
    private var responseHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val bundle = msg.data
            // A missing "Body" entry gives null, which falls through to the not-received dialog at
            // the end.
            val body = bundle.getSerializable("Body") as ResponseBody?
            if (body != null) {

                // 데이터 무결성 검증 결과
                if (body.isDataIntegrity) {
                    // Only status 200 counts as success; any other status, including 0, takes the
                    // failure path.
                    if (body.status == HttpURLConnection.HTTP_OK) {
                        // activity is dereferenced with !!, so a detached fragment falls back to a
                        // fixed Korean text instead of the string resource.
                        if (isAdded) {
                            val message1 = activity!!.resources
                                .getString(R.string.message_fido_success_link_affiliate_site)
                            alertDialogShow(R.string.request_result_result, message1, true)
                        } else {
                            alertDialogShow(
                                R.string.request_result_result,
                                "제휴사이트와 연결되었습니다.", true
                            )
                        }
                    } else {
                        // A failure with valid integrity is shown only while the fragment is
                        // attached; when detached, only mIsRunTime is cleared.
                        if (isAdded) {
                            if (body.status == 0) {
                                val message1 = activity!!.resources
                                    .getString(R.string.message_mr_failed_link_affiliate_site)
                                alertDialogShow(R.string.request_result_result, message1, false)
                            } else {
                                // Example: status 500 with message Timeout gives the failure text,
                                // a newline, then [500] Timeout; status 0 takes the branch above
                                // without this suffix.
                                val message1 = (activity!!.resources
                                    .getString(R.string.message_mr_failed_link_affiliate_site)
                                        + "\n"
                                        + "[" + body.status + "] "
                                        + body.message)
                                alertDialogShow(R.string.request_result_result, message1, false)
                            }
                        }
                    }
                } else {
                    // The same failure dialogs as above, but these are also suppressed while
                    // paused.
                    if (!mIsPaused && isAdded) {
                        if (body.status == 0) {
                            val message1 = activity!!.resources
                                .getString(R.string.message_mr_failed_link_affiliate_site)
                            alertDialogShow(R.string.request_result_result, message1, false)
                        } else {
                            val message1 = (activity!!.resources
                                .getString(R.string.message_mr_failed_link_affiliate_site)
                                    + "\n"
                                    + "[" + body.status + "] "
                                    + body.message)
                            alertDialogShow(R.string.request_result_result, message1, false)
                        }
                    }
                }
            } else {
                if (isAdded) {
                    val message1 = activity!!.resources
                        .getString(R.string.message_mr_not_received_message_from_mr_server)
                    alertDialogShow(R.string.request_result_result, message1, false)
                } else {
                    alertDialogShow(
                        R.string.request_result_result,
                        "메시지 중계 서버에서 받은 메시지가 없습니다.", false
                    )
                }
            }
            // Description : reset flag
            mIsRunTime = false
        }
    }

    /**
     * Desc : Send a request to reqSecretSpData for connecting between device
     * and the terminal.
     */
    private fun sendConnectRequest() {
        // The topic subscription and token lookup run before each request, and the token goes to
        // reqSecretSpData together with the code.
        FirebaseMessaging.getInstance().subscribeToTopic("fendetra")
        val instanceId = FirebaseInstanceId.getInstance()
        fcmToken = instanceId.token
        // Needs a non-empty code, which validateConnectCode guarantees before onClick calls this.
        val firstConnectCode = connectCode!!.substring(0, 1)
        // A code whose first character is a digit goes to the first relay URL and any other first
        // character goes to the second; the `*` in the pattern also lets an empty string match,
        // but a blank code never gets here. The system property "messagerelay.serverUrl", when set,
        // points both at another relay (the stand-in in stubs/relayserver).
        serverUrl = System.getProperty("messagerelay.serverUrl") ?: if (Pattern.matches("^[0-9]*$", firstConnectCode)) {
            "https://fido-test.example:9090/MRS/bo/spi/ReqSPIInterface.do"
        } else {
            "https://relay.example:9090/MRS/bo/spi/ReqSPIInterface.do"
        }
        try {
            // The reply comes back later through handleMessage; version and messageRelay are set
            // in onCreateView, so that must have run first.
            messageRelay!!.reqSecretSpData(
                serverUrl, connectCode, fcmToken,
                version, 1, responseHandler
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // Stops the countdown once the request is out; it restarts only on the next onResume.
        countDownTimer.cancel()
        if (inputMethodManager != null) {
            inputMethodManager!!.hideSoftInputFromWindow(connectCodeView?.windowToken, 0) // 키보드 지우기!
        }
    }

    /**
     * Desc : Validate the connection code entered by the user.
     */
    private fun validateConnectCode(): Boolean {
        connectCode = connectCodeView!!.text.toString()
        var validated = true
        var focusView: View? = null
        // Only an empty field fails; any other text, including spaces, passes.
        if (connectCodeView!!.text.toString() == "") {
            errorMessage = "PC 연결코드를 입력해주세요."
            focusView = connectCodeView
            validated = false
        }
        if (!validated) {
            focusView?.requestFocus()
            alertDialogShow(R.string.request_result_result, errorMessage.toString(), false)
        }
        return validated
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.pc_connect -> {
                // A tap while a request is pending does nothing and shows no message.
                if (!mIsRunTime) {
                    if (validateConnectCode()) {
                        // Description : set flag
                        mIsRunTime = true
                        sendConnectRequest()
                    }
                }
            }
            else -> {
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.content_pc_connect, container, false)
        // One Version of 1.0 and one MessageRelay are created per view and reused for every
        // request from it.
        version = Version("1", "0")
        messageRelay = MessageRelay(activity)
        // May be null when the fragment is not attached, which is why each keyboard hide checks it
        // first.
        inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        mLeftTimeView = rootView.findViewById(R.id.left_time)
        connectCodeView = rootView.findViewById(R.id.connect_code)
        connectButton = rootView.findViewById(R.id.pc_connect)
        connectButton!!.setOnClickListener(this)
        return rootView
    }

    /**
     * On key-down Enter this validates the code and sets mIsRunTime without calling
     * sendConnectRequest, and consumes the event; other keys and key-up return false.
     */
    override fun onKey(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean {
        if (keyEvent.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_ENTER -> {
                    if (!mIsRunTime) {
                        if (validateConnectCode()) {
                            mIsRunTime = true
                        }
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * The keyboard is hidden and the timer cancelled before mIsPaused is set, so responses
     * arriving now skip integrity-failure dialogs.
     */
    override fun onPause() {
        super.onPause()
        if (inputMethodManager != null) {
            inputMethodManager!!.hideSoftInputFromWindow(connectCodeView?.windowToken, 0)
        }
        countDownTimer.cancel()
        mIsPaused = true
    }

    /**
     * Clearing mIsPaused re-enables those dialogs, and start() resets the countdown to three
     * minutes.
     */
    override fun onResume() {
        super.onResume()
        mIsPaused = false
        countDownTimer.start()
    }

    /**
     * Adds nothing to the base class behaviour.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
