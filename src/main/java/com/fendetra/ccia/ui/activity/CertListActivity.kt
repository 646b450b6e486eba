/*
 * Lists the stored certificates for the operation passed in the intent. The certificate store is
 * loaded from the app data directory, and the adapter is bound to the view model's certificate
 * LiveData. For UPDATE and REVOKE only active certificates are loaded, both at start-up and
 * whenever the adapter asks for a reload.
 */
package com.fendetra.ccia.ui.activity

import android.os.Bundle
import androidx.activity.viewModels
import app.callback.PasscodeActivity2
import app.crypto.DataEntry
import androidx.activity.result.contract.ActivityResultContracts
import app.list.CertificateAdapter
import app.list.CertificateClickListener
import model.CertOperation
import app.crypto.FileRegistry
import app.fido.util.AppUtils
import app.ui.binding.ActivityBinding
import androidx.constraintlayout.widget.ConstraintLayout
import toolbar.AppBarBinding
import com.fendetra.ccia.R
import app.auth.CertViewModel

class CertListActivity : PasscodeActivity2() {

    lateinit var binding: ActivityBinding
    lateinit var mPath: String
    lateinit var mOperation: CertOperation
    lateinit var adapter: CertificateAdapter

    val viewModel: CertViewModel by viewModels()

    companion object {
        const val DEFAULT_STATE = 0b00000000
    }

    /**
     * The callback returns early on a null result and otherwise does nothing with it.
     */
    @JvmField val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        it ?: return@registerForActivityResult
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.ccia_activity_cert_list, null, false) as ConstraintLayout
        binding = ActivityBinding(root, AppBarBinding.bind(root.findViewById(R.id.ccia_app_bar)),
            root.findViewById(R.id.ccia_cert_list), root.findViewById(R.id.ccia_cert_progress),
            root.findViewById(R.id.ccia_cert_status))
        setContentView(root)

        mOperation =
            intent.getSerializableExtra("CERT_OPERATION") as CertOperation

        mPath = AppUtils.getDataDir(this)
        setSupportActionBar(binding.contentBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.setTitle(mOperation.title)

        val op = mOperation.title
        AppUtils.logScreenView(op, logTag)
        // adapter is assigned later, in runIntegrityChecks, but LiveData delivers only once the
        // activity is started, so it is set by then.
        viewModel.certificates.observe(this) {
            adapter.notifyDataSetChanged()
        };

        viewModel.progress.observe(this) {
            when (it) {
            }
        }

        viewModel.isVisible.observe(this) {
            if (it == 1) {
                dismissSecondaryDialog()
            } else {
                dismissSecondaryDialog()
            }
        }

        // This must follow the assignment of mPath, which runIntegrityChecks reads.
        runIntegrityChecks();
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    override fun runIntegrityChecks() {
        super.runIntegrityChecks()

        // makes sure the view model is created
        viewModel
        FileRegistry.getInstance().load(mPath)
        // The cast throws if certificates has no value yet; the callback reloads the list with the
        // same active-only filter as the first load.
        adapter = CertificateAdapter(viewModel.certificates.value as List<DataEntry>, CertificateClickListener { _, _ ->
            val activeOnly = (mOperation == CertOperation.UPDATE || mOperation == CertOperation.REVOKE)
            viewModel.loadCertificates(activeOnly)
        }, 0)
        binding.recyclerView.adapter = adapter;
        val activeOnly = (mOperation == CertOperation.UPDATE || mOperation == CertOperation.REVOKE)
        viewModel.loadCertificates(activeOnly)
    }
}
