/*
 * Collects a new password (typed twice) and an email, and lets the user pick fingerprint or PIN
 * verification. After that it swaps the content area to the matching verification fragment.
 * onCreateView binds the fields, radio buttons and radio group into nullable properties that the
 * other methods dereference with !!, so those methods must run only after the view exists. Each
 * onResume re-runs the fingerprint check, which picks the default radio button and hides or
 * disables the fingerprint option when the device cannot use it. A submit click passes through
 * validateInputs and, on success, the checked radio decides which fragment replaces this one.
 */
package com.fendetra.android.view.fragment

import android.Manifest
import android.annotation.TargetApi
import android.app.KeyguardManager
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.fendetra.android.R
import com.fendetra.android.fido.fragment.FingerPrintFragment
import com.fendetra.android.fido.fragment.PasscodeVerifyFragment
import com.fendetra.android.view.custom.DialogProgressView

class CloudChangeFormFragment : BasisFragment(), View.OnClickListener {
    private var passwordView: TextView? = null
    private var passwordCheckView: TextView? = null
    private var emailView: TextView? = null

    private var methodRadioGroup: RadioGroup? = null
    private var fingerMethodRadio: RadioButton? = null
    private var pinMethodRadio: RadioButton? = null

    /**
     * Called from onResume, so the radio state is recomputed every time the screen comes back, for
     * example after the permission dialog closes.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun checkFingerprintSupport() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Fingerprint starts enabled and checked, and each failing branch below moves the
            // check to PIN. While a permission request is pending, fingerprint stays checked.
            fingerMethodRadio!!.isEnabled = true
            fingerMethodRadio!!.isChecked = true
            val keyguardManager = activity!!.getSystemService(KeyguardManager::class.java)
            val fingerprintManager = activity!!.getSystemService(FingerprintManager::class.java)

            // With no secure lock screen the fingerprint option is removed from the layout
            // entirely (GONE). The no-enrolment case below instead leaves it visible but disabled.
            if (!keyguardManager!!.isKeyguardSecure) {
                Toast.makeText(activity, "화면잠금을 설정 하지않았습니다.\n'설정 -> 보안 -> 지문' 에서 지문을 설정하세요.", Toast.LENGTH_LONG).show()
                fingerMethodRadio!!.visibility = View.GONE
                pinMethodRadio!!.isChecked = true
            } else if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                // Request code 0 is the value onRequestPermissionsResult compares against.
                ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.USE_FINGERPRINT), 0)
            } else {
                // A null FingerprintManager makes this expression null, and != true treats that
                // the same as having no enrolled fingerprints.
                if (fingerprintManager?.hasEnrolledFingerprints() != true) {
                    Toast.makeText(activity, "하나 이상의 지문을 등록해야합니다.\n'설정 -> 보안 -> 지문' 에서 지문을 등록하세요.", Toast.LENGTH_LONG).show()
                    fingerMethodRadio!!.isEnabled = false
                    pinMethodRadio!!.isChecked = true               }
            }
        } else {
            // Below API 23 the FingerprintManager API is unavailable, so only PIN is offered.
            fingerMethodRadio!!.visibility = View.GONE
            pinMethodRadio!!.isChecked = true
        }
    }

    private fun showProgressDialog(message: String): Boolean {
        val progressView = DialogProgressView(activity!!)
        progressView.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        progressView.setDialogMsg(message)
        progressView.show()
        progressView.dismiss()
        return true
    }

    /**
     * Returns true when the input must be rejected, so callers go ahead only on false. Checks stop
     * at the first failure, in this order: password empty, confirmation empty, mismatch, email
     * empty. For example, "abc" and "abd" fail on the mismatch check: both fields are cleared and
     * focus goes back to the first password field.
     */
    private fun validateInputs(id: Int): Boolean {
        var cancel = false
        var focusView: TextView? = null
        if (passwordView!!.text.toString() == "") {
            focusView = passwordView
            cancel = true
        } else if (passwordCheckView!!.text.toString() == "") {
            focusView = passwordCheckView
            cancel = true
        } else if (passwordView!!.text.toString() != passwordCheckView!!.text.toString()) {
            focusView = passwordView
            passwordView!!.setText("")
            passwordCheckView!!.setText("")
            cancel = true
        } else if (emailView!!.text.toString() == "") {
            focusView = emailView
            cancel = true
        }
        if (cancel) {
            focusView?.requestFocus()
        }
        return cancel
    }

    /**
     * Validation runs before the id is examined, so an invalid form blocks every button routed to
     * this listener.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (!validateInputs(id)) {
            when (id) {
                R.id.cert_change_form_button -> {
                    showProgressDialog("회원 정보 수정")
                    val ft = activity!!.fragmentManager.beginTransaction()
                    // Any checked id other than finger_method, including no selection (-1), leads
                    // to PIN verification.
                    if (methodRadioGroup!!.checkedRadioButtonId == R.id.finger_method) {
                        ft.replace(R.id.fragment_content, FingerPrintFragment())
                    } else {
                        ft.replace(R.id.fragment_content, PasscodeVerifyFragment())
                    }
                    // commitAllowingStateLoss lets the replacement go through even after the
                    // activity state has been saved, though the change may be lost if the activity
                    // is restored.
                    ft.commitAllowingStateLoss()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.content_cloud_change_form, container, false)

        val cloudIdView = rootView.findViewById<TextView>(R.id.cloud_id)

        val userNameView: TextView? = rootView.findViewById(R.id.user_name)
        val userMobileView: TextView? = rootView.findViewById(R.id.user_mobile)
        passwordView = rootView.findViewById(R.id.cloud_pass)
        passwordCheckView = rootView.findViewById(R.id.cloud_pass_check)
        emailView = rootView.findViewById(R.id.user_email)

        fingerMethodRadio = rootView.findViewById(R.id.finger_method)
        pinMethodRadio = rootView.findViewById(R.id.pin_method)

        val submit = rootView.findViewById<Button>(R.id.cert_change_form_button)!!
        submit.setOnClickListener(this)

        methodRadioGroup = rootView.findViewById(R.id.cert_method_radio)

        return rootView
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 0 && (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.USE_FINGERPRINT)) {
                ActivityCompat.requestPermissions(activity!!,
                    arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS), 0)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        checkFingerprintSupport()
    }
}
