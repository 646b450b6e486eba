/*
 * Shows the auth code of a PhoneNumberProofTransaction and polls the transaction's status every
 * 500 ms on a Timer. Each status update refreshes a countdown or, once the status is Complete,
 * enables the button. Clicking the button asks the hosting PhoneAuthActivity to commit the
 * transaction. transaction must be assigned before onViewCreated, or no polling starts. The timer
 * is cancelled in onDestroyView.
 */
package app.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.fido.util.ButtonPanelBinding
import com.fendetra.ccia.R
import com.fendetra.ccia.ui.activity.PhoneAuthActivity
import com.seltavel.cloud.PhoneNumberProofTransaction
import java.util.Timer
import kotlin.math.max

class PhoneAuthCodeFragment : BaseSigningFragment(), View.OnClickListener {
    private var _binding: ButtonPanelBinding? = null
    private val binding get() = _binding!!
    var transaction: PhoneNumberProofTransaction? = null
    private var timer: Timer? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = ButtonPanelBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        // The timer is cancelled before the binding is cleared, so no more tasks are scheduled
        // against a view that is going away.
        timer?.let {
            it.cancel()
            timer = null
        }
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.button.setOnClickListener(this)
        binding.authCodeText.text = transaction?.authCode
        // Stays disabled until updateStatus sees Complete.
        binding.button.isEnabled = false

        startPolling()
    }

    fun startPolling() {
        // With no transaction the method returns, and the button never becomes enabled.
        transaction ?: return

        // Any previous timer is cancelled so repeated calls never leave two pollers running.
        timer?.let {
            it.cancel()
            timer = null
        }

        // The status is shown immediately instead of waiting 500 ms for the first scheduled run.
        updateStatus(transaction!!.getStatus())

        // Re-check the transaction status every 500 ms
        val timer = Timer()
        // The first run is after 500 ms, then every 500 ms, on the Timer's own thread.
        timer.schedule(PollTask(this), 500, 500)
        this.timer = timer
    }

    fun updateStatus(status: PhoneNumberProofTransaction.Status) {
        when (status) {
            PhoneNumberProofTransaction.Status.InProgress,
            PhoneNumberProofTransaction.Status.AuthCodeDoesNotMatch -> {
                val transaction = transaction ?: return
                // Whole seconds left, never negative. For example, a timeout 125,400 ms ahead
                // gives 125 s, shown as 02:05.
                val remaining = max(transaction.timeout.time - System.currentTimeMillis(), 0L) / 1000
                binding.timerText.text = getString(R.string.estimated_time) + String.format("%02d:%02d", remaining / 60, remaining % 60)
            }

            // These states, and any status not named here, set the timer text to "0:00".
            PhoneNumberProofTransaction.Status.Timeout,
            PhoneNumberProofTransaction.Status.AuthCodeInvalidated,
            PhoneNumberProofTransaction.Status.Canceled -> binding.timerText.text = "0:00"
            // Complete enables the button but leaves the timer text alone, and the timer keeps
            // running.
            PhoneNumberProofTransaction.Status.Complete -> binding.button.isEnabled = true
            else -> binding.timerText.text = "0:00"
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // The host must be a PhoneAuthActivity, or this cast throws.
            R.id.button -> (activity as PhoneAuthActivity).commitTransaction()
        }
    }
}
