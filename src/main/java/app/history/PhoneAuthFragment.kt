/*
 * Drives a phone-number proof step with three buttons (commit, fallback and SMS) and a countdown
 * text. The commit button stays disabled until the transaction reports Complete. refreshCountdown
 * draws the current status and then replaces any running Timer with one that runs CountdownTask
 * every 500 ms. updateStatusView turns each status into either a remaining-time text or a zero
 * text. Clicks commit through the hosting PhoneAuthActivity, send an SMS with the auth code to the
 * feedback number, or request a fallback and post a delayed action. onDestroyView cancels the
 * timer and drops the binding.
 */
package app.history

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.common.ActivityBinding
import app.common.PhoneAuthAction
import app.fido.util.AppUtils
import com.fendetra.ccia.R
import com.fendetra.ccia.ui.activity.PhoneAuthActivity
import com.seltavel.cloud.PhoneNumberProofTransaction
import com.seltavel.cloud.PhoneNumberProofTransaction.Status
import java.util.Timer

class PhoneAuthFragment : BaseSigningFragment(), View.OnClickListener {
    var binding: ActivityBinding? = null
    /**
     * Owned by this fragment and cancelled before being replaced or when the view goes away, so at
     * most one countdown runs.
     */
    var timer: Timer? = null
    /**
     * While this is null, refreshCountdown does nothing and no countdown appears.
     */
    var transaction: PhoneNumberProofTransaction? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.phone_auth_fragment, container, false)
        // Tracks which view is being looked up, so the exception below names the first required
        // view that is missing.
        var missingId = R.id.fido_commit
        val commitButton = rootView.findViewById<Button>(R.id.fido_commit)
        if (commitButton != null) {
            missingId = R.id.fido_fallback
            val emergencyButton = rootView.findViewById<Button>(R.id.fido_fallback)
            if (emergencyButton != null) {
                missingId = R.id.fido_sms
                val smsButton = rootView.findViewById<Button>(R.id.fido_sms)
                if (smsButton != null) {
                    missingId = R.id.fido_timer
                    val timerText = rootView.findViewById<TextView>(R.id.fido_timer)
                    if (timerText != null) {
                        // The layout's root must be a LinearLayout, otherwise this cast throws.
                        val layout = rootView as LinearLayout
                        // Slot order: first is commit, second fallback, third SMS, fourth the
                        // countdown text.
                        binding = ActivityBinding(
                            layout, commitButton, emergencyButton, smsButton, timerText
                        )
                        return layout
                    }
                }
            }
        }
        val missingName = rootView.getResources().getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $missingName")
    }

    override fun onDestroyView() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (binding!!.first as Button).setOnClickListener(this)
        (binding!!.third as Button).setOnClickListener(this)
        (binding!!.second as Button).setOnClickListener(this)

        (binding!!.first as Button).setEnabled(false)
        // Starts the countdown now if a transaction is already set.
        refreshCountdown()
    }

    fun refreshCountdown() {
        if (transaction == null) return
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        // The status is drawn right away so the text is filled before the first timer tick.
        updateStatusView(transaction!!.status)
        timer = Timer()
        // The first tick comes after 500 ms, then one every 500 ms.
        timer!!.schedule(CountdownTask(this), 500, 500)
    }

    fun updateStatusView(status: Status) {
        when (status) {
            Status.InProgress,
            Status.AuthCodeDoesNotMatch -> {
                val txn = transaction ?: return
                // After a code that did not match, the client polls again only once resumed.
                if (status == Status.AuthCodeDoesNotMatch) txn.resume()
                // Example: 125,400 ms left gives sec 125 and min 2, shown as 02:05; a past timeout
                // is clamped to 0 and shows 00:00.
                val remains = txn.timeout.time - System.currentTimeMillis()
                val sec = Math.max(remains, 0L) / 1000
                val min = sec / 60
                val strText =
                    getString(R.string.fido_phone_timer) + String.format("%02d:%02d", min, sec % 60)
                (binding!!.fourth as TextView).setText(strText)
            }
            Status.Timeout,
            Status.AuthCodeInvalidated,
            Status.Canceled -> (binding!!.fourth as TextView).setText("0:00")

            // Complete only enables commit and leaves the countdown text as it was.
            Status.Complete -> (binding!!.first as Button).setEnabled(true)
            else -> (binding!!.fourth as TextView).setText("0:00")
        }
    } // PhoneAuthFragment.updateStatusView()

    override fun onClick(v: View) {
        when (v.id) {
            // The host activity must be a PhoneAuthActivity, or this cast throws.
            R.id.fido_commit -> (activity as PhoneAuthActivity).commitTransaction()
            R.id.fido_sms -> {
                // The auth code is passed as a vararg format argument; it is null when there is no
                // transaction.
                val codes = arrayOf<Any?>(transaction?.authCode)
                val strSMS = requireContext().resources.getString(R.string.fido_sms_format, *codes)
                val intent = Intent(Intent.ACTION_SENDTO)
                    .setData(Uri.fromParts("smsto", transaction?.feedbackNumber, null))
                    .putExtra("sms_body", strSMS)
                // Without a dialog host, the method returns before the SMS screen opens, and the
                // countdown is not refreshed.
                val host = dialogHost ?: return
                AppUtils.startActivitySafely(host, intent)
                // Toast
                dialogHost?.let { activity ->
                    val message = activity.getString(R.string.fido_sms_sent)
                    // The toast is skipped when the activity is already finishing.
                    if (activity.isFinishing == false)
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                }
                refreshCountdown()
            }
            R.id.fido_fallback -> {
                // The follow-up action is posted 500 ms later on the fallback button, even when
                // there is no transaction.
                transaction?.fallback()
                (binding!!.second as Button).postDelayed(PhoneAuthAction(23, this), 500)
            }
        }
    } // PhoneAuthFragment.onClick()

} // class PhoneAuthFragment
