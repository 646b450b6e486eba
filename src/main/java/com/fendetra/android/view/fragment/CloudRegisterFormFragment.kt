/*
 * Drives a registration form: onCreateView binds the input fields and routes four buttons to
 * onClick. onClick runs validateInputs for the pressed button and, if it passes, shows a progress
 * dialog labelled with that step. Only the issue button goes further, replacing the content
 * container with a fingerprint or a passcode screen depending on the checked radio button. On each
 * resume, setupAuthMethod decides whether the fingerprint option is shown, enabled and
 * preselected, so the view fields must already be bound when it runs.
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

class CloudRegisterFormFragment : BasisFragment(), View.OnClickListener {
    /**
     * These nullable view references are set in onCreateView and dereferenced with !! everywhere
     * else, so no method that uses them may run before the view exists.
     */
    private var cloudIdView: TextView? = null
    private var passwordView: TextView? = null
    private var passwordCheckView: TextView? = null
    private var userNameView: TextView? = null
    private var userEmailView: TextView? = null
    private var phoneNumber1View: TextView? = null
    private var phoneNumber2View: TextView? = null
    private var phoneNumber3View: TextView? = null
    private var certNumberView: TextView? = null
    private var certMethodGroup: RadioGroup? = null
    private var fingerMethodButton: RadioButton? = null
    private var pinMethodButton: RadioButton? = null

    /**
     * Fingerprint is offered only on API 23 through 27 (M inclusive, P exclusive), and on other
     * versions the option is hidden and PIN is checked. Inside that range the fingerprint option
     * starts checked, and each failing check below falls back to PIN and returns early.
     */
    @TargetApi(23)
    private fun setupAuthMethod() {

        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT && Build.VERSION_CODES.P > Build.VERSION.SDK_INT) {
            fingerMethodButton!!.isEnabled = true
            fingerMethodButton!!.isChecked = true
            val keyguardManager = activity!!.getSystemService(KeyguardManager::class.java)
            val fingerprintManager = activity!!.getSystemService(FingerprintManager::class.java)

            // Without a secure lock screen the fingerprint option is hidden entirely rather than
            // just disabled.
            if (!keyguardManager!!.isKeyguardSecure) {
                Toast.makeText(activity, "화면잠금을 설정 하지않았습니다.\n'설정 -> 보안 -> 지문' 에서 지문을 설정하세요.", Toast.LENGTH_LONG).show()
                fingerMethodButton!!.visibility = View.GONE
                pinMethodButton!!.isChecked = true
                return
            }

            // If the permission is missing, a request is made with code 0 and the method returns
            // with fingerprint still checked. Because this runs from onResume, the checks repeat
            // when the fragment resumes after the permission dialog.
            if (ContextCompat.checkSelfPermission(activity!!,
                            Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(activity!!,
                        arrayOf<String>(Manifest.permission.USE_FINGERPRINT),
                        0)
                return
            }

            // The ?. call compared with != true treats a null manager the same as having no
            // enrolled fingerprints, so in both cases the option stays visible but disabled.
            if (fingerprintManager?.hasEnrolledFingerprints() != true) {
                Toast.makeText(activity, "하나 이상의 지문을 등록해야합니다.\n'설정 -> 보안 -> 지문' 에서 지문을 등록하세요.", Toast.LENGTH_LONG).show()
                fingerMethodButton!!.isEnabled = false
                pinMethodButton!!.isChecked = true
                return
            }

        } else {
            fingerMethodButton!!.visibility = View.GONE
            pinMethodButton!!.isChecked = true
        }
    }

    /**
     * Shows a progress dialog with a transparent background and the given label, then dismisses it
     * within the same call. It always returns true, and onClick ignores the result.
     */
    private fun showProgressDialog(service: String): Boolean {
        val progressDialog = DialogProgressView(activity!!)
        val window = progressDialog.window
        window!!.setBackgroundDrawableResource(android.R.color.transparent)

        progressDialog.setDialogMsg(service)
        progressDialog.show()
        progressDialog.dismiss()
        return true
    }

    // Returns true when an input is missing or invalid, after focusing it and showing a message.
    private fun validateInputs(id: Int): Boolean {
        // errorCheck starts true and is cleared only by the final else, so each call picks at most
        // one field and one message.
        var errorCheck = true
        var focusView: View? = null
        var errorMessage: String = ""

        // Checks run in a fixed order and the first empty field that applies to the pressed button
        // wins. Each small button checks only its own fields, while bt_cert_issue_form checks all
        // of them. For example, pressing user_check_button with an empty ID but all three phone
        // parts filled skips the ID check and passes.
        if (cloudIdView!!.text.toString() == "" &&
                (id == R.id.cloud_id_button ||
                id == R.id.bt_cert_issue_form)) {
            focusView = cloudIdView
            errorMessage = "CloudSign ID를 입력해주세요."
        } else if (passwordView!!.text.toString() == "" &&
                id == R.id.bt_cert_issue_form) {
            focusView = passwordView
            errorMessage = "비밀번호를 입력해주세요."
        } else if (passwordCheckView!!.text.toString() == "" &&
                id == R.id.bt_cert_issue_form) {
            focusView = passwordCheckView
            errorMessage = "비밀번호를 확인해주세요."
        } else if (passwordView!!.text.toString() != passwordCheckView!!.text.toString() &&
                id == R.id.bt_cert_issue_form) {
            errorMessage = this.resources.getString(R.string.message_unisign_not_matched_password)
            passwordView!!.text = ""
            passwordCheckView!!.text = ""
            focusView = passwordView
        } else if (userNameView!!.text.toString() == "" &&
                id == R.id.bt_cert_issue_form) {
            focusView = userNameView
            errorMessage = "이름을 입력해주세요."
        } else if (userEmailView!!.text.toString() == "" &&
                id == R.id.bt_cert_issue_form) {
            focusView = userEmailView
            errorMessage = "이메일 주소를 입력해주세요."
        } else if (phoneNumber1View!!.text.toString() == "" &&
                (id == R.id.user_check_button ||
                id == R.id.bt_cert_issue_form)) {
            focusView = phoneNumber1View
            errorMessage = "휴대폰번호를 입력해주세요."
        } else if (phoneNumber2View!!.text.toString() == "" &&
                (id == R.id.user_check_button ||
                id == R.id.bt_cert_issue_form)) {
            focusView = phoneNumber2View
            errorMessage = "휴대폰번호를 입력해주세요."
        } else if (phoneNumber3View!!.text.toString() == "" &&
                (id == R.id.user_check_button ||
                id == R.id.bt_cert_issue_form)) {
            focusView = phoneNumber3View
            errorMessage = "휴대폰번호를 입력해주세요."
        } else if (certNumberView!!.text.toString() == "" &&
                (id == R.id.cert_number_button ||
                id == R.id.bt_cert_issue_form)) {
            focusView = certNumberView
            errorMessage = "인증번호를 입력해주세요."
        } else {
            errorCheck = false
        }

        if (errorCheck) {
            if (focusView != null) {
                focusView.requestFocus()
            }
            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show()
        }

        return errorCheck
    }

    /**
     * Every click first goes through validateInputs, and a failure returns without showing the
     * dialog or navigating.
     */
    override fun onClick(v: View) {
        val id = v.id

        if (validateInputs(id)) {
            return
        } else {

            when (id) {
                R.id.cloud_id_button -> showProgressDialog("ID중복확인")
                R.id.user_check_button -> showProgressDialog("본인확인")
                R.id.cert_number_button -> showProgressDialog("인증번호 확인")
                R.id.bt_cert_issue_form -> {
                    showProgressDialog("인증서 발급 정보 입력")
                    val fragmentManager = activity!!.fragmentManager
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    // Any checked id other than finger_method leads to the passcode screen,
                    // including the case where nothing is checked (-1).
                    if (certMethodGroup!!.checkedRadioButtonId == R.id.finger_method) {

                        fragmentTransaction.replace(R.id.fragment_content, FingerPrintFragment())
                    }else {
                        fragmentTransaction.replace(R.id.fragment_content, PasscodeVerifyFragment())
                    }
                    // commitAllowingStateLoss lets the swap run even after the activity has saved
                    // its state, at the cost that the change may not be restored.
                    fragmentTransaction.commitAllowingStateLoss()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated without attaching it to container, since the framework adds the
        // returned view itself.
        val v = inflater.inflate(R.layout.content_cloud_register_form, container, false)

        cloudIdView = v.findViewById(R.id.cloud_id)
        passwordView = v.findViewById(R.id.cloud_pass)
        passwordCheckView = v.findViewById(R.id.cloud_pass_check)
        userNameView = v.findViewById(R.id.user_name)
        userEmailView = v.findViewById(R.id.user_email)
        phoneNumber1View = v.findViewById(R.id.phone_number_1)
        phoneNumber2View = v.findViewById(R.id.phone_number_2)
        phoneNumber3View = v.findViewById(R.id.phone_number_3)
        certNumberView = v.findViewById(R.id.cert_number)

        // The !! makes a layout that lacks any of these buttons fail here with a
        // NullPointerException instead of later.
        val cloudIdCheckButton = v.findViewById<Button>(R.id.cloud_id_button)!!
        val userCheckButton = v.findViewById<Button>(R.id.user_check_button)!!
        val certNumberButton = v.findViewById<Button>(R.id.cert_number_button)!!
        val certIssueFormButton = v.findViewById<Button>(R.id.bt_cert_issue_form)!!
        fingerMethodButton = v.findViewById(R.id.finger_method)
        pinMethodButton = v.findViewById(R.id.pin_method)

        // All four buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        cloudIdCheckButton.setOnClickListener(this)
        userCheckButton.setOnClickListener(this)
        certNumberButton.setOnClickListener(this)
        certIssueFormButton.setOnClickListener(this)
        certMethodGroup = v.findViewById(R.id.cert_method_radio)
        return v
    }

    /**
     * Handles request code 0 from setupAuthMethod. On denial it asks again only while the system
     * says a rationale should be shown, so a permanent denial ends the loop. An empty result, as
     * when the dialog is cancelled, is ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 0) {
            if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.USE_FINGERPRINT)) {
                    ActivityCompat.requestPermissions(activity!!,
                            arrayOf<String>(Manifest.permission.USE_FINGERPRINT),
                            0)
                }
            }
        }
    }

    /**
     * Re-evaluating on every resume lets the form react to lock screen, enrollment or permission
     * changes made while the user was away.
     */
    override fun onResume() {
        super.onResume()
        setupAuthMethod()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
