/*
 * Fingerprint screen fragment that shows the failed-attempt count. onCreateView reads the
 * operation type from the "TYPE" argument. On each onResume, authentication and transaction
 * confirmation pull the current and maximum error counts from the host FingerManager and display
 * them, while other operations hide the counter.
 */
package com.fendetra.android.fido.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.fendetra.android.R
import com.fendetra.fidota.auth.FingerManager
import com.fendetra.fidota.common.Constants

class FingerPrintFragment : FidoFragment() {
    private var operationType: Int = 0
    private var authErrorCount: Int = 0
    private var maxErrorCount: Int = 0
    private var errorCountLayout: LinearLayout? = null
    private var errorCountView: TextView? = null
    private var maxErrorCountView: TextView? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.content_finger_print, container, false)
        // The host activity must be a FingerManager, or this cast throws ClassCastException.
        var mContext = activity as FingerManager

        errorCountView = view.findViewById(R.id.tv_auth_error_count)
        maxErrorCountView = view.findViewById(R.id.tv_max_auth_error_count)
        errorCountLayout = view.findViewById(R.id.error_count_layout)

        arguments?.let{
            // Without arguments, operationType stays 0.
            operationType = it.getInt("TYPE")
        }

        return view
    }

    override fun onResume() {
        super.onResume()

        if(operationType == Constants.OperationType.REQ_AUTHENTICATION.value() || operationType == Constants.OperationType.REQ_TRANSACTION_CONFIRMATION.value() ) {
            maxErrorCount = (activity as FingerManager).maxErrorCount

            authErrorCount = (activity as FingerManager).authenticationErrorCount

            setErrorCountView(authErrorCount, maxErrorCount)
        } else {
            // INVISIBLE hides the counter but keeps its layout space.
            errorCountLayout!!.visibility = View.INVISIBLE
        }
    }

    fun setErrorCountView(errorCount: Int, maxErrorCount: Int) {
        // Updates only while errorCount <= maxErrorCount. With a max of 5, a count of 5 is shown,
        // and a count of 6 leaves the previous text in place.
        if (errorCount < maxErrorCount + 1) {
            // Each count gets a fixed suffix; the max is wrapped in parentheses with a prefix.
            val errorCountStr = "$errorCount\uD68C"
            val maxErrorCountStr = "(총 " + maxErrorCount + "\uD68C)"

            errorCountView!!.text = errorCountStr
            maxErrorCountView!!.text = maxErrorCountStr
        }
    }

}
