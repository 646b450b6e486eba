/*
 * Hosts a phone-number proof in one of two ways, chosen by the AUTH_OPERATION extra, and shows a
 * fragment bound to the matching transaction. Callers place the transaction in the companion
 * fields before starting the activity, and the fragment reads it from there. commitTransaction
 * commits it and closes the screen half a second later. onDestroy clears the slot unless the
 * activity is only being recreated.
 */
package com.fendetra.ccia.ui.activity

import android.os.Bundle
import app.callback.PasscodeActivity2
import app.history.PhoneAuthCodeFragment
import app.history.PhoneAuthFragment
import com.fendetra.ccia.R
import com.seltavel.cloud.PhoneNumberProofMethod
import com.seltavel.cloud.PhoneNumberProofTransaction
import android.view.View
import toolbar.AppBarBinding

class PhoneAuthActivity : PasscodeActivity2() {

    companion object {
        /**
         * One shared slot per method, and each is read by the fragment created for that method.
         */
        @JvmField var mobileTransaction: PhoneNumberProofTransaction? = null
        @JvmField var pcTransaction: PhoneNumberProofTransaction? = null
    }

    private lateinit var binding: AppBarBinding
    private lateinit var container: View
    private lateinit var authMethod: PhoneNumberProofMethod

    fun commitTransaction() {
        when (authMethod) {
            PhoneNumberProofMethod.Mobile -> mobileTransaction?.commit()
            PhoneNumberProofMethod.Pc -> pcTransaction?.commit()
        }

        // Needs container to be set, so it may only be called after onCreate; the delay is 500 ms.
        container.postDelayed({
            finish()
        }, 500)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.activity_phone_auth, null, false)
        binding = AppBarBinding.bind(root.findViewById(R.id.ccia_app_bar))
        container = root.findViewById<View>(R.id.container)!!
        setContentView(root)

        // Must be set before runIntegrityChecks and onDestroy, which both read this lateinit
        // field.
        authMethod = intent.getSerializableExtra("AUTH_OPERATION") as PhoneNumberProofMethod

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.phone_auth)
        }
        runIntegrityChecks()
    }

    override fun onDestroy() {
        // A configuration change keeps the transaction, so the recreated activity finds it again.
        if (!isChangingConfigurations) {
            when (authMethod) {
                PhoneNumberProofMethod.Mobile -> mobileTransaction = null
                PhoneNumberProofMethod.Pc -> pcTransaction = null
            }
        }
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    // 인증 방식에 맞는 프래그먼트 표시
    override fun runIntegrityChecks() {
        val transaction = when (authMethod) {
            PhoneNumberProofMethod.Mobile -> PhoneAuthFragment().apply {
                this.transaction =
                    mobileTransaction
            }

            PhoneNumberProofMethod.Pc -> PhoneAuthCodeFragment().apply {
                this.transaction =
                    pcTransaction
            }
        }

        supportFragmentManager.beginTransaction().apply {
            // replace, with the method name as tag, puts a fresh fragment in the container each
            // time onCreate runs.
            replace(R.id.container, transaction, authMethod.name)
            setReorderingAllowed(true)
            commit()
        }
    }
}
