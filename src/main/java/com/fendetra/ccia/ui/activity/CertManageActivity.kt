/*
 * Shows the details of the certificate currently selected in FileRegistry and turns button taps
 * into password change, identification, deletion or verification. onCreate builds the binding by
 * hand from the inflated layout, reads the CertOperation extra for the toolbar and dialog titles,
 * and attaches the LiveData observers before it fills the fields through runIntegrityChecks. Each
 * child-activity launcher calls runIntegrityChecks again on RESULT_OK, so the fields are read
 * again from the registry after a change. Verification runs in the view model's scope on the IO
 * dispatcher, after progress is set to 0 so that the observer shows the footer.
 */
package com.fendetra.ccia.ui.activity

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.viewModelScope
import app.auth.CertViewModel
import app.callback.DialogClickListener
import app.callback.PasscodeActivity2
import com.fendetra.ccia.R
import model.CertOperation
import app.crypto.FileIo
import app.crypto.FileRegistry
import app.ui.binding.CertManageBinding
import com.google.android.material.card.MaterialCardView
import androidx.constraintlayout.widget.ConstraintLayout
import toolbar.AppBarBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.fido.util.AppUtils
import java.io.Serializable
import java.util.Date

class CertManageActivity : PasscodeActivity2() {
    companion object {
        /**
         * Used both to read this activity's own operation and to pass the operation to the child
         * activities, so the child activities must read the same key.
         */
        private const val KEY_OPERATION = "CERT_OPERATION"
        const val DEFAULT_STATE = 0
        const val REQUEST_CODE = 0
        const val busComponent = 0
    }

    val viewModel: CertViewModel by viewModels()

    @JvmField var hasExpired = false

    /**
     * Public, so code outside this class can start an activity whose successful result refreshes
     * the displayed fields.
     */
    val operationLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                runIntegrityChecks()
            }
        }

    private val changePasswordLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                runIntegrityChecks()
            }
        }

    private val identifyLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                runIntegrityChecks()
            }
        }

    lateinit var binding: CertManageBinding
    private lateinit var mOperation: CertOperation
    lateinit var mDialogTitle: String

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated with no parent, so the root gets its layout params from setContentView.
        val root = layoutInflater.inflate(R.layout.ccia_activity_cert_manage, null, false) as ConstraintLayout
        // The views are passed by position, so their order here decides which binding field each
        // becomes. headerView and text1 to text7 used below depend on that order.
        binding = CertManageBinding(null, root, root.findViewById(R.id.cert_manage_card), root.findViewById(R.id.cert_manage_progress),
            root.findViewById(R.id.cert_manage_subject), root.findViewById(R.id.cert_manage_serial),
            root.findViewById(R.id.cert_manage_issuer), root.findViewById(R.id.cert_manage_not_after),
            root.findViewById(R.id.cert_manage_not_before), root.findViewById(R.id.cert_manage_policy),
            root.findViewById(R.id.cert_manage_algorithm))
        setContentView(root)

        // The activity must be started with a CertOperation under KEY_OPERATION. The unchecked
        // cast fails if the extra is missing or of another type.
        mOperation = intent.getSerializableExtra(KEY_OPERATION) as CertOperation
        setSupportActionBar(AppBarBinding.bind(root.findViewById(R.id.ccia_app_bar)).toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        supportActionBar?.title = mOperation.title
        mDialogTitle = mOperation.title
        AppUtils.logScreenView(mOperation.title, logTag)
        // A progress of 0 shows the footer, and any other value hides it.
        viewModel.progress.observe(
            this
        ) { state ->
            binding.footerView.visibility = if (state == 0) View.VISIBLE else View.GONE
        }
        // Any value other than 1 makes the root INVISIBLE, which keeps its layout space, rather
        // than GONE.
        viewModel.isVisible.observe(
            this
        ) { visible ->
            (binding.root as View).visibility = if (visible == 1) View.VISIBLE else View.INVISIBLE
        }

        // Runs last so the binding and the observers already exist when the fields are filled.
        runIntegrityChecks()
    }

    public override fun onSupportNavigateUp(): Boolean {
        // The up arrow acts the same as a back press. Returning true marks the navigation as
        // handled.
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    override fun runIntegrityChecks() {
        super.runIntegrityChecks()

        // The selected entry is fetched fresh on each call, so a refresh after a child activity
        // shows any values it changed.
        val entry = FileRegistry.getInstance().selected
        val expiration = entry.notAfter
        if (expiration != null) {
            // Date part of the expiry compared with the current time as text
            val expirationDate: String = expiration.substring(0, 10)
            val now =
                AppUtils.formatDate(Date(), "yyyy-MM-dd")
            // Both sides are yyyy-MM-dd text, so text order is date order and a certificate is still
            // valid on its last day. Once set, hasExpired and the red card stay until the activity
            // is recreated.
            if (expirationDate < now) {
                hasExpired = true
                val bgColor = ColorStateList.valueOf(getColor(R.color.company_red))
                (binding.headerView as MaterialCardView).setCardBackgroundColor(bgColor)
            }
        }

        // The dates are cut to their first 10 characters, as in the expiry check. The notBefore
        // and notAfter fields are left unchanged when their value is null.
        binding.text1.text = FileIo.formatSerial(entry.policyOid)
        binding.text2.text = FileIo.describeDn(entry.issuerDn)
        binding.text3.text = FileIo.getDnValue(entry.subjectDn, "cn")
        val notBefore = entry.notBefore
        if (notBefore != null) {
            binding.text4.text = notBefore.substring(0, 10)
        }

        val notAfter = entry.notAfter
        if (notAfter != null) {
            binding.text5.text = notAfter.substring(0, 10)
        }

        // The three replacements run in sequence, so each later pair acts on the output of the
        // earlier ones.
        binding.text6.text = entry.keyUsage
            .replace(FileRegistry.decodeString(-3896, -9897), FileRegistry.decodeString(-3875, 14968))
            .replace(FileRegistry.decodeString(-4004, -8864), FileRegistry.decodeString(-4071, -14522))
            .replace(FileRegistry.decodeString(-3981, 25829), FileRegistry.decodeString(-3899, -2421))

        // A null userNotice leaves the text null. Otherwise each occurrence of the first fixed
        // sequence becomes the second.
        binding.text7.text = entry.userNotice?.replace(
            "\uacf5\uc778",
            "\uacf5\ub3d9"
        )
        // The footer is hidden on every refresh, whatever the progress value, until the observer
        // receives a new value.
        binding.text7.setVisibility(View.GONE)
        binding.footerView.setVisibility(View.GONE)
    }

    /**
     * Dispatches on the clicked view's id. Any other id does nothing.
     */
    fun btnClick(view: View) {
        val entry = FileRegistry.getInstance().selected
        when (view.getId()) {
            // The result comes back through changePasswordLauncher, which refreshes the fields on
            // success.
            R.id.charge_btn -> {
                val i = Intent(
                    this@CertManageActivity,
                    PasswordChangeActivity::class.java,
                )
                i.putExtra(
                    KEY_OPERATION,
                    CertOperation.CHANGE_PW as Serializable,
                )
                changePasswordLauncher.launch(i)
            }

            R.id.identify_btn -> {
                val i = Intent(this@CertManageActivity, PasswordIdActivity::class.java)
                i.putExtra(
                    KEY_OPERATION,
                    CertOperation.IDENTIFICATION as Serializable,
                )
                identifyLauncher.launch(i)
            }

            // Deletion goes through a confirmation dialog. The DialogClickListener holds this
            // activity and the selected entry for the confirming tap.
            R.id.delete_btn -> showSimpleDialog(
                this, mDialogTitle,
                getString(R.string.cert_alert_msg_3),
                DialogClickListener(
                    2,
                    this@CertManageActivity,
                    entry,
                ),
                getString(android.R.string.cancel), null, 96
            )

            R.id.view_btn -> {
                // The new title stays in mDialogTitle, so a later delete dialog in the same
                // activity shows it too.
                mDialogTitle = getString(R.string.btn_menu_view_invalid_cert)
                // Certificates of this policy cannot be checked here
                if (entry!!.policyOid == "1.2.410.200087.90.2.1") {
                    showSimpleDialog(
                        this, mDialogTitle,
                        getString(R.string.certificate_no_revocation_view), null, null, null, 124
                    )
                    return
                }

                // When ensureStoreAvailable returns false, nothing happens here and progress stays
                // unchanged.
                if (viewModel.ensureStoreAvailable()) {
                    // Setting 0 makes the progress observer show the footer while verification
                    // runs.
                    viewModel.progress.value = 0
                    AppUtils.logSelectItem(
                        "FUNCTION",
                        CertOperation.VERIFY_CERT.title,
                        "UNISIGN",
                    )
                    // Exceptions thrown by verifyCert go to the view model's exceptionHandler. The
                    // job belongs to the view model's scope, not to the activity.
                    viewModel.viewModelScope.launch(Dispatchers.IO + viewModel.exceptionHandler) {
                        viewModel.verifyCert(entry)
                    }
                }
            }
        }
    }
}
