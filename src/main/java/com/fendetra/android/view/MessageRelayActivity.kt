/*
 * Drives one message-relay transaction from start to finish: it reads the transaction id from the
 * launching intent, performs a handshake with the relay server, polls for a final secret share,
 * hands the decoded service-provider payload to FidoActivity, and uploads FidoActivity's answer.
 * Every relay request reports back through responseHandler, which reads the shared mOperationCode
 * to decide which step comes next. The steps share the transaction id, the handshake bytes and the
 * last ResponseBody. PollTask runs the start and poll steps off the main thread. The pause flag,
 * the countdown and mMessageRelayHandler stop polling when the screen pauses, the transaction
 * changes or the attempts run out.
 */
package com.fendetra.android.view

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Base64
import com.fendetra.android.R
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.fido.FidoActivity
import com.fendetra.android.view.custom.DialogProgressView
import com.fendetra.messagerelay.MessageRelay
import com.fendetra.messagerelay.model.ResponseBody
import com.fendetra.messagerelay.model.Version
import com.fendetra.messagerelay.util.Constants
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

/**
 * Runs the relay steps in this order: handshake (1003), final secret share (1009), then the
 * service-provider data upload (1011).
 */
class MessageRelayActivity : BasisActivity() {
    /**
     * Holds the most recently started background step; the lifecycle callbacks and the timeout
     * handler cancel it through this field.
     */
    private var pollTask: PollTask? = null
    /**
     * Set in onPause and cleared in onResume; PollTask reads it before each poll and finishes the
     * activity instead of polling while it is true.
     */
    private var paused = false
    /**
     * Tracks whether toggleProgressDialog last showed the dialog, so the next call with the same
     * position dismisses it instead.
     */
    private var progressShowing = false
    /**
     * Tags the FidoActivity launch so that onActivityResult only uploads results coming back from
     * that request.
     */
    private val FIDO_REQUEST_CODE = 1000
    /**
     * Bound to the main looper, so delayed polls are scheduled from the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Counts the poll attempts that remain; each 1009 poll that sends a request lowers it by one,
     * so at most 15 requests go out before a poll finds zero and reports a timeout.
     */
    private var tmpCount = 15

    // Message Relay Response Data
    var mResponseBody: ResponseBody? = null
    /**
     * Read from the "tid" extra and reused for every relay request in this screen.
     */
    var mTransactionId: String? = null // Message Relay Transaction Id

    // Message Relay Params
    private var serverUrl: String? = null
    /**
     * Fixed at 1.0 in initialize and passed along with every request.
     */
    private var version: Version? = null

    // Message Relay Instance
    private var messageRelay: MessageRelay? = null

    // Logic Variables
    private var progressDialog: DialogProgressView? = null
    /**
     * Returned by the handshake request; prepareSpData later passes it to readyApplicatonSPData
     * together with the final response.
     */
    private var handShakeData: ByteArray? = null
    // 1003: start handshake, 1009: final secret share, 1011: upload SP data
    private var mOperationCode = 0

    // Handlers ---------------------------------------------------------------------------
    private var responseHandler: Handler = object : Handler() {
        // The relay client delivers each server reply here with a serializable "Body" entry (a
        // failed request's error body comes in msg.obj), and the work is moved onto the UI
        // thread. Status 200 moves on to the next step, status 300
        // repeats or keeps waiting on the current step, and any other status or a failed integrity
        // check ends in an alert that closes the screen.
        override fun handleMessage(msg: Message) {
            runOnUiThread(Runnable {
                var spData: String? = null
                val osVersion = Build.VERSION.SDK_INT
                val bodyOb = msg.data.getSerializable("Body") ?: msg.obj
                if (bodyOb != null) {
                    // A reply without a body leaves the previous mResponseBody in place, so its
                    // status and integrity flag decide what happens next.
                    mResponseBody = bodyOb as ResponseBody?
                }
                if (mResponseBody != null) {
                    if (mResponseBody!!.isDataIntegrity) {
                        when (mResponseBody!!.getStatus()) {
                            200 -> when (mOperationCode) {
                                // The handshake has been accepted, so the flow moves on to ask for
                                // the final secret share.
                                1003 -> requestFinalSecretShare()
                                1009 -> {
                                    // Prepare SP Data
                                    val spDataStr = prepareSpData()

                                    // Check SP data is null or empty
                                    if (spDataStr != null && !spDataStr.isEmpty()) {
                                        // Base64-decode SP data
                                        try {
                                            // The payload is URL-safe Base64 without padding or
                                            // line breaks, so the matching flags are needed or the
                                            // decode fails.
                                            val mDecodeBytes = Base64.decode(
                                                spDataStr,
                                                Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
                                            )
                                            // Both branches decode as UTF-8; StandardCharsets only
                                            // exists from KitKat onward, so older systems look the
                                            // charset up by name.
                                            spData =
                                                if (osVersion >= Build.VERSION_CODES.KITKAT) String(
                                                    mDecodeBytes,
                                                    StandardCharsets.UTF_8
                                                ) else String(mDecodeBytes, Charset.forName("UTF-8"))
                                        } catch (e: UnsupportedEncodingException) {
                                            e.printStackTrace()
                                        } catch (e: IllegalArgumentException) {
                                            e.printStackTrace()
                                        }

                                        // Check SP Data is null
                                        if (spData != null && !spData.isEmpty()) { // Goto FIDO Service Provider Request Activity
                                            // FidoActivity receives the decoded protocol text and
                                            // the transaction id; its result comes back in
                                            // onActivityResult under FIDO_REQUEST_CODE.
                                            val intent = Intent(this@MessageRelayActivity, FidoActivity::class.java)
                                            intent.putExtra("pushProtocol", spData)
                                            intent.putExtra("transactionId", mTransactionId)
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                            this@MessageRelayActivity.startActivityForResult(intent, FIDO_REQUEST_CODE)
                                            this@MessageRelayActivity.overridePendingTransition(
                                                android.R.anim.fade_in,
                                                android.R.anim.fade_out
                                            )
                                            // Toggles the progress dialog that initialize showed,
                                            // dismissing it while FidoActivity is in front.
                                            toggleProgressDialog(110)
                                        } else {
                                            showAlert2(
                                                R.string.request_result_result,
                                                resources.getString(R.string.message_unisign_failed_to_base64_decode),
                                                true
                                            )
                                        }
                                    } else {
                                        showAlert2(
                                            R.string.request_result_result,
                                            resources.getString(R.string.message_unisign_failed_to_decrypt_cipher_text),
                                            true
                                        )
                                    }
                                }
                                // The upload has been acknowledged, which completes the
                                // transaction, so the screen closes.
                                1011 -> {
                                    finish()
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                                }
                            }
                            300 -> when (mOperationCode) {
                                // The server is not ready for the handshake yet, so the handshake
                                // is sent again right away.
                                1003 -> requestHandShake()
                                1009 -> {
                                    // Polling
                                    mainHandler.postDelayed(Runnable {
                                        // Each waiting reply schedules one more poll 500 ms later;
                                        // the poll carries mMessageRelayHandler so it can report a
                                        // timeout once tmpCount reaches zero.
                                        pollTask = PollTask(this@MessageRelayActivity, mTransactionId.toString(), mMessageRelayHandler)
                                        pollTask!!.execute(1009)
                                    }, 500)
                                }
                                // A 300 reply to the upload is handled as a fresh service-provider
                                // request: its payload is decoded and FidoActivity is launched
                                // again.
                                1011 -> {
                                    // Prepare SP Data
                                    val spDataStr = prepareSpData() ?: return@Runnable

                                    // Base64-decode SP data
                                    try {
                                        val mDecodeBytes = Base64.decode(
                                            spDataStr,
                                            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
                                        )
                                        spData = if (osVersion >= Build.VERSION_CODES.KITKAT) String(
                                            mDecodeBytes,
                                            StandardCharsets.UTF_8
                                        ) else String(mDecodeBytes, Charset.forName("UTF-8"))
                                    } catch (e: UnsupportedEncodingException) {
                                        e.printStackTrace()
                                    }

                                    // Check SP Data is null
                                    if (spData != null && !spData.isEmpty()) { // Goto FIDO Service Provider Request Activity
                                        val intent = Intent(this@MessageRelayActivity, FidoActivity::class.java)
                                        intent.putExtra("pushProtocol", spData)
                                        intent.putExtra("transactionId", mTransactionId)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        this@MessageRelayActivity.startActivityForResult(intent, FIDO_REQUEST_CODE)
                                        this@MessageRelayActivity.overridePendingTransition(
                                            android.R.anim.fade_in,
                                            android.R.anim.fade_out
                                        )
                                        toggleProgressDialog(110)
                                    } else {
                                        showAlert2(
                                            R.string.request_result_result,
                                            resources.getString(R.string.message_unisign_failed_to_decrypt_cipher_text),
                                            true
                                        )
                                    }
                                }
                            }
                            else -> showAlert2(
                                    R.string.request_result_result,
                                    "${resources.getString(R.string.message_mr_failed_operation)}(${mResponseBody!!.getStatus()})\n${mResponseBody!!.message}",
                                    true
                                )
                        }
                    } else showAlert2(
                            R.string.request_result_result,
                            "${resources.getString(R.string.message_mr_failed_hash_integrity_verification_operation)}(${mResponseBody!!.getStatus()})\n${mResponseBody!!.message}",
                            true
                        )
                }
                else showAlert2(
                        R.string.request_result_result,
                        resources.getString(R.string.message_mr_refresh_the_screen_and_try_again),
                        true
                    )
            })
        }
    }
    /**
     * Receives PollTask's timeout message. Any nonzero what shows the connection-timeout alert and
     * cancels the running poll, which ends the polling loop.
     */
    var mMessageRelayHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what != 0) {
                showAlert2(
                    R.string.request_result_result,
                    resources.getString(R.string.message_mr_pc_phone_connection_timeout),
                    true
                )
                pollTask!!.cancel(true)
            }
        }
    }


    /**
     * Logic Methods
     */
    // Request SP Data To Message Relay -----------------------------------------------------
    private fun sendSpData(transactionId: String?, response: String) {
        // The code is set before the checks, so the next reply is read as an upload reply even
        // when a check fails here.
        mOperationCode = 1011
        // The upload only goes ahead if the previous step finished with status 200 for a known
        // transaction; otherwise an alert closes the screen.
        if (transactionId==null) showAlert2(
                R.string.request_result_result,
                resources.getString(R.string.message_mr_not_found_transaction_id),
                true
            )
        else if (mResponseBody==null) showAlert2(
                R.string.request_result_result,
                resources.getString(R.string.message_mr_not_found_previous_operation_data),
                true
            )
        else if (mResponseBody!!.getStatus() != 200) showAlert2(
                R.string.request_result_result,
                resources.getString(R.string.message_mr_not_completed_previous_operation),
                true
            )
        else {
            try {
                // The FIDO response is sent as UTF-8 bytes, and the reply comes back through
                // responseHandler with mOperationCode set to 1011.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) messageRelay!!.reqApplicatonSPData(
                    serverUrl, transactionId, version, response.toByteArray(StandardCharsets.UTF_8), responseHandler
                ) else messageRelay!!.reqApplicatonSPData(
                    serverUrl, transactionId, version, response.toByteArray(Charset.forName("UTF-8")), responseHandler
                )
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                showSendFailedAlert()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                showSendFailedAlert()
            } catch (e: InvalidKeyException) {
                e.printStackTrace()
                showSendFailedAlert()
            } catch (e: InvalidAlgorithmParameterException) {
                e.printStackTrace()
                showSendFailedAlert()
            } catch (e: NoSuchPaddingException) {
                e.printStackTrace()
                showSendFailedAlert()
            } catch (e: BadPaddingException) {
                e.printStackTrace()
                showSendFailedAlert()
            } catch (e: IllegalBlockSizeException) {
                e.printStackTrace()
                showSendFailedAlert()
            }
        }
    }

    private fun showSendFailedAlert() {
        showAlert2(
            R.string.request_result_result,
            resources.getString(R.string.message_mr_failed_operation),
            true
        )
    }

    // Request Final Secret Share To Message Relay Server -----------------------------------
    private fun requestFinalSecretShare() {
        // Both the first request and every poll go through this method, so every reply to it is
        // read as a 1009 reply.
        mOperationCode = 1009
        if (mTransactionId != null && !mTransactionId!!.isEmpty()) {
            try {
                // The reply arrives later on responseHandler; this call only sends the request.
                messageRelay!!.reqFinalSecretShare(
                    serverUrl, mTransactionId, version, responseHandler
                )
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        } else {
            showAlert2(
                R.string.request_result_result,
                resources.getString(R.string.message_mr_not_found_transaction_id),
                true
            )
        }
    }

    // Dialog Related Methods ---------------------------------------------------------------
    private fun toggleProgressDialog(position: Int) {
        // Dialog calls are skipped while the activity is finishing, because the window is on its
        // way out.
        if(!isFinishing) {
            when (position) {
                // Position 110 flips the state: if the dialog is showing it is dismissed, and
                // otherwise a new dialog is created and shown.
                110 -> if (progressShowing) {
                    if (progressDialog != null) {
                        progressDialog!!.dismiss()
                        progressShowing = false
                    }
                } else {
                    progressDialog = DialogProgressView(this)
                    progressDialog!!.setTitle(R.string.request_mr)
                    progressDialog!!.setDialogMsg(resources.getString(R.string.processing_request_mr))
                    // ColorDrawable(0) is fully transparent, so only the custom view of the dialog
                    // is drawn.
                    progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(0))
                    progressDialog!!.setCancelable(false)
                    progressDialog!!.setCanceledOnTouchOutside(true)
                    progressDialog!!.show()
                    progressShowing = true
                }
            }
        }
    }

    // Get Sp Data ------------------------------------------------------------------------
    private fun prepareSpData(): String? {
        // Stays null when a check fails; the 1009 branch treats null or empty as a decrypt
        // failure.
        var spDataEnc: String? = null
        if (mTransactionId==null) showAlert2(
                R.string.request_result_result,
                resources.getString(R.string.message_mr_not_found_transaction_id),
                true
            )
        else if (mResponseBody==null) showAlert2(
                R.string.request_result_result,
                resources.getString(R.string.message_mr_not_found_previous_operation_data),
                true
            )
        else if (mResponseBody!!.getStatus()!=200) showAlert2(
                R.string.request_result_result,
                resources.getString(R.string.message_mr_not_completed_previous_operation),
                true
            )
        else spDataEnc = messageRelay!!.readyApplicatonSPData(
            handShakeData, mResponseBody!!
        )
        // The value is still encoded; both callers Base64-decode it before passing it on.
        return spDataEnc
    }

    // Show Alert Dialog ------------------------------------------------------------------
    private fun showAlert2(resId: Int, msg: String, finish: Boolean) {
        // Hides the progress dialog first when it is showing, so an alert never appears underneath
        // a visible progress dialog.
        if (progressShowing) toggleProgressDialog(110)
        // The alert is posted to the UI thread because this is also reached from PollTask's
        // background thread. The finish flag passed on is true at every call site shown.
        runOnUiThread { alertDialogShow(resId, msg, finish) }
    }

    /**
     * Sets the handshake code and stores the bytes the client returns, which are needed later to
     * read the service-provider data.
     */
    private fun requestHandShake() {
        // The code is set before the request goes out, so that responseHandler reads the reply as
        // a handshake reply.
        mOperationCode = 1003
        if (mTransactionId != null && !mTransactionId!!.isEmpty()) {
            try {
                // Any exception is logged and reported with an alert that closes the screen.
                handShakeData = messageRelay!!.reqStartHandShake(
                    serverUrl, mTransactionId, version, responseHandler
                )
            } catch (e: Exception) {
                e.printStackTrace()
                showAlert2(
                    R.string.request_result_result,
                    resources.getString(R.string.message_mr_failed_operation),
                    true
                )
            }
        } else {
            showAlert2(
                R.string.request_result_result,
                resources.getString(R.string.message_mr_not_found_transaction_id),
                true
            )
        }
    }

    /**
     * Runs once from onCreate: it registers the app with the certificate toolkit, loads the
     * transaction and server settings, and starts the handshake on a PollTask.
     */
    override fun initialize() {
        try {
            CertToolkitMgr.SetAppInfo(this, FendetraSign.getUniSignKey())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Load Transaction Id
        mTransactionId = intent.getStringExtra("tid")
        // PollTask compares its own id with this shared value before each poll and stops when they
        // differ.
        if (mTransactionId != null) Constants.USER_TRANSACTION_ID = mTransactionId!!

        // Set Message Relay Params
        val preferences = getSharedPreferences("MsgRelayInfo", MODE_PRIVATE)
        // The server address comes from the "MsgRelayInfo" preferences; when none is stored, a
        // fixed endpoint is used, unless the system property "messagerelay.serverUrl" names another.
        serverUrl = preferences.getString("serverUrl", null)
        if (serverUrl == null) serverUrl = System.getProperty("messagerelay.serverUrl") ?: "https://messagerelay.example:9090/MRS/bo/spi/ReqSPIInterface.do"
        version = Version("1", "0")

        // Request MR API
        messageRelay = MessageRelay(this)
        // Shows the progress dialog, which stays up until the FIDO hand-off or an alert toggles it
        // off.
        toggleProgressDialog(110)
        // No handler is given here, because a 1003 task never sends a timeout message.
        pollTask = PollTask(this, mTransactionId.toString())
        pollTask!!.execute(1003)
    }

    // Activity Life Cycle Methods -----------------------------------------------------------
    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        // Any result other than RESULT_OK, cancel included, closes the screen without sending
        // anything to the server.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            finish()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        } else if (data == null) showAlert2(
                R.string.request_result_result,
                resources.getString(R.string.message_mr_not_received_message_from_mr_server),
                true
            )
        else if (requestCode == FIDO_REQUEST_CODE) { // Data Exchange
            // The transaction id is taken from the result rather than from mTransactionId, and it
            // is then checked again in sendSpData.
            val transactionData = data.getStringExtra("transactionId")
            val resp = data.getStringExtra("response")
            if (resp == null || transactionData == null) showAlert2(
                    R.string.request_result_result,
                    resources.getString(R.string.message_mr_empty_values_in_data),
                    true
                )
            else sendSpData(transactionData, resp)
        }
    }

    /**
     * All setup happens in initialize, after the base class has finished its own onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialize()
    }

    /**
     * A later push reaches this screen here (CLEAR_TOP|SINGLE_TOP); for another "tid" this screen
     * ends and a fresh one runs the new transaction.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.getStringExtra("tid") != mTransactionId) {
            finish()
            startActivity(Intent(this, MessageRelayActivity::class.java).putExtras(intent))
        }
    }

    /**
     * Dismissing the dialog here keeps it from outliving the activity window.
     */
    override fun onDestroy() {
        if (progressDialog != null) { // Dismissing the loading progress bar.
            progressDialog!!.dismiss()
            progressDialog = null
        }
        super.onDestroy()
    }

    /**
     * The flag is set before the cancel, so a poll that is still running sees the pause and
     * finishes the activity.
     */
    override fun onPause() {
        super.onPause()
        paused = true
        // cancel(true) interrupts a poll that is sleeping; the InterruptedException is caught in
        // doInBackground.
        pollTask!!.cancel(true)
    }

    /**
     * cancel(false) marks the task as cancelled without interrupting it. An AsyncTask cannot run
     * again once it has been cancelled, so a new PollTask is needed for any later poll.
     */
    override fun onResume() {
        super.onResume()
        paused = false
        if (mOperationCode != 0) pollTask!!.cancel(false)
    }

    /**
     * Performs one relay step per execute call. The argument selects the step: 1003 sends the
     * handshake, and 1009 makes one poll attempt, chosen on tmpCount.
     */
    @SuppressLint("StaticFieldLeak")
    private class PollTask(private val activity: MessageRelayActivity, private val tranId: String, private var handler: Handler? = null) :
        AsyncTask<Int?, Void?, Void?>() {
        /**
         * Only the first argument is read; any value other than 1003 or 1009 does nothing.
         */
        override fun doInBackground(vararg params: Int?): Void? {
            if (params[0] == 1003) { // Start handshake
                activity.requestHandShake()
            } else if (params[0] == 1009) {
                try {
                    // Polling continues only while the screen is in front and no newer transaction
                    // id has replaced this task's id.
                    if (!activity.paused && tranId == Constants.USER_TRANSACTION_ID) {
                        if (activity.tmpCount == 0) {
                            // Once tmpCount reaches zero, no further request is sent; what = 100
                            // makes mMessageRelayHandler show the timeout alert.
                            val msg = Message()
                            msg.what = 100
                            handler!!.sendMessage(msg)
                        } else {
                            activity.requestFinalSecretShare()
                            // Sleeping one second after the request keeps this task busy, so with
                            // the 500 ms delay each poll lasts at least 1.5 seconds.
                            Thread.sleep(1000)
                            activity.tmpCount = activity.tmpCount - 1
                        }
                    } else {
                        // When the screen is paused or the transaction id has changed, the task
                        // cancels itself and closes the activity.
                        cancel(true)
                        activity.finish()
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            return null
        }
    }
}
