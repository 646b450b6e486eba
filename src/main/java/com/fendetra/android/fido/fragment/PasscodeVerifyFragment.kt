/*
 * Passcode entry fragment. A button click and an Enter key press both hand the input field and
 * keyboard service to the host PasscodeActivity's passcodeOperation. onResume picks the button
 * label from the host's passcodeType and the "TYPE" argument, then focuses the input. Views are
 * bound in onCreateView, which must run before onResume, clicks or changeTextView.
 */
package com.fendetra.android.fido.fragment

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.fendetra.android.R
import com.fendetra.android.fido.PasscodeActivity
import com.fendetra.fidota.Fido
import com.fendetra.fidota.auth.FidoUtil
import com.fendetra.fidota.common.Constants

class PasscodeVerifyFragment : FidoFragment(), View.OnClickListener, View.OnKeyListener {

    private var currentPinText: TextView? = null

    private var checkButton: Button? = null
    private var passcodeInput: EditText? = null
    private var fidoUtil: FidoUtil? = null
    private var inputMethodManager: InputMethodManager? = null
    private var operationType: Int = 0

    /**
     * Lets the host replace the prompt text; this needs the view to have been created.
     */
    fun changeTextView(text: String) {
        currentPinText!!.text = text
    }

    override fun onClick(view: View) {
        // Only the pin_check button registers this listener, but the id is still checked.
        if (view.id == R.id.pin_check) {
            (activity as PasscodeActivity).passcodeOperation(inputMethodManager!!, passcodeInput!!)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // FidoUtil is created once per fragment instance and kept when the view is recreated.
        if (null == fidoUtil) {
            fidoUtil = FidoUtil(activity)
        }

        val view = inflater.inflate(R.layout.content_cloud_pin_verify, container, false)
        currentPinText = view.findViewById(R.id.current_pin_text)
        passcodeInput = view.findViewById(R.id.current_pin_no)
        val errCountText = view.findViewById<TextView>(R.id.err_count)
        val maxCountText = view.findViewById<TextView>(R.id.err_count_total)
        checkButton = view.findViewById(R.id.pin_check)
        checkButton!!.setOnClickListener(this)
        passcodeInput!!.setOnKeyListener(this)
        // Kept so it can be passed to passcodeOperation along with the input field.
        inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        Fido.getInstance()
        return view
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Enter acts only on key down, so one press runs passcodeOperation once. Its key up, and
        // all other keys, return false so the EditText still handles them.
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {

                KeyEvent.KEYCODE_ENTER -> {
                    (activity as PasscodeActivity).passcodeOperation(inputMethodManager!!, passcodeInput!!)
                    return true
                }
            }
        }

        return false
    }

    override fun onResume() {
        super.onResume()
        arguments?.let{
            // Arguments are reread on every resume; a missing "TYPE" yields 0.
            operationType = it.getInt("TYPE",0)
        }
        // passcodeType 202 is checked first and overrides any operation type.
        if((activity as PasscodeActivity).passcodeType == 202) {
            checkButton!!.text = resources.getString(R.string.label_fido_modify_passcode)
        } else if(operationType == Constants.OperationType.REQ_REGISTRATION.value()) {
            checkButton!!.text = resources.getString(R.string.label_fido_registe_passcode)
        } else if (operationType == Constants.OperationType.REQ_AUTHENTICATION.value() || operationType == Constants.OperationType.REQ_TRANSACTION_CONFIRMATION.value()) {
            checkButton!!.text = resources.getString(R.string.label_fido_authenticate_passcode)
        } else if (operationType == Constants.OperationType.REQ_DEREGISTRATION.value()) {
            checkButton!!.text = resources.getString(R.string.label_fido_deregiste_passcode)
        } else {
            // Any unmatched operation type falls back to the authenticate label.
            checkButton!!.text = resources.getString(R.string.label_fido_authenticate_passcode)
        }
        // The input is focused again on every resume.
        passcodeInput?.requestFocus()
    }
}
