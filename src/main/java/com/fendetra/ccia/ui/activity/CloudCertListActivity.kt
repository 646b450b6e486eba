/*
 * Lists certificates for the cloud certificate operation passed as the CERT_OPERATION extra and
 * hands a result back to the caller. onCreate binds the layout and toolbar and observes the view
 * model's loading and status LiveData. It then calls runIntegrityChecks, which initialises the
 * cloud client, copies request flags from the intent into the view model and fills the list.
 * REGISTER runs in local mode, reading certificates from the FileRegistry under the app data
 * directory; every other operation asks the server. finishWithResult packs the view model's
 * LiveData values into the result intent, gated by those same flags.
 */
package com.fendetra.ccia.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.auth.CertificateViewModel
import app.auth.ServerMode
import app.callback.ExportCallback
import app.callback.PasscodeActivity2
import app.ui.binding.ActivityBinding
import com.fendetra.ccia.R
import com.seltavel.cloud.InvalidLicenseException
import com.seltavel.cloud.CertListConsumer
import com.seltavel.cloud.models.Certificate
import com.seltavel.cloud.models.CertificateInfo
import com.seltavel.cloud.CertFilter
import app.crypto.DataEntry
import app.crypto.FileRegistry
import app.list.CertificateAdapter
import model.CloudCertOperation
import app.messaging.token.ToolbarHolder
import app.fido.util.AppUtils
import toolbar.AppBarBinding
import java.util.Vector
import java.util.function.BiConsumer
import java.util.function.Consumer

class CloudCertListActivity : PasscodeActivity2() {
    val viewModel: CertificateViewModel by viewModels()
    private lateinit var adapter: CertificateAdapter
    private lateinit var binding: ActivityBinding
    lateinit var mOperation: CloudCertOperation
    /**
     * App data directory; in local mode the FileRegistry is loaded from it before the list is
     * built.
     */
    lateinit var mPath: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.activity_cloud_cert_list, null, false) as ConstraintLayout
        binding = ActivityBinding(root, AppBarBinding.bind(root.findViewById(R.id.ccia_app_bar)),
            root.findViewById(R.id.cloud_cert_list), root.findViewById(R.id.cloud_cert_progress),
            root.findViewById(R.id.cloud_cert_empty))
        setContentView(root)
        mOperation = intent.getSerializableExtra("CERT_OPERATION") as CloudCertOperation
        mPath = AppUtils.getDataDir(this)
        setSupportActionBar(binding.contentBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = mOperation.title
        // Both observers are registered before runIntegrityChecks starts filling the list.
        viewModel.loadingLiveData.observe(this) { setProgressVisibility(it as Int) }
        viewModel.statusLiveData.observe(this) { finishWithResult(it as Int, viewModel.resultLiveData.value as String?) }
        runIntegrityChecks()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    override fun runIntegrityChecks() {
        super.runIntegrityChecks()

        try {
            // A license failure stops setup here and passes the error to handleCloudError with a
            // retry listener, leaving the adapter and list unset.
            viewModel.connect(this, this)
        } catch (e: InvalidLicenseException) {
            handleCloudError(e, getString(2131951817), Runnable { onBackPressedDispatcher.onBackPressed() })
            return
        }
        viewModel.apply {
            // Each intent key maps onto the view model field written beside it, and absent keys
            // take the defaults shown. When the intent has no extras at all, the fields keep their
            // prior values.
            intent.extras?.run {
                isBusy = getBoolean("idCheck", false)
                isChecked = getBoolean("sign", false)
                isSaved = getBoolean("signNoPlainText", false)
                isLoaded = getBoolean("certdn", false)
                isFailed = getBoolean("vidr", false)
                name = getString("hashAlg")
                token = getString("id")
                password = getString("inputData")
            }
            // Only REGISTER (the phone's certificates, to put in the cloud) selects local mode, and
            // only local mode loads the registry from mPath.
            mode = when (mOperation) {
                CloudCertOperation.REGISTER -> ServerMode.LOCAL
                else -> ServerMode.SERVER
            }
            if (mode === ServerMode.LOCAL) {
                try {
                    FileRegistry.getInstance().load(mPath)
                } catch (e: Exception) {
                    // the load below retries and falls back to the certificates already held
                }
            }
        }

        val buttonListener = ToolbarHolder(13, this)
        adapter = CertificateAdapter(viewModel.certificates.value as List<CertificateInfo>, buttonListener, 1)
        binding.recyclerView.adapter = adapter
        val callback = ExportCallback(this, 2)

        // The filter passed to CertFilter depends on the ordinal: 0 and 4 share one value, 3 has its
        // own, and all others share a third.
        val filter = when (mOperation.ordinal) {
            0, 4 -> CertFilter(4)
            3 -> CertFilter(5)
            else -> CertFilter(6)
        }
        val certViewModel = viewModel
        val handler = ExportCallback(this, 3)
        // Nothing is listed if the client is not ready. In server mode the result arrives through
        // the client's callbacks. In local mode the list is rebuilt here synchronously, and
        // callback.accept(false) is called directly.
        if (certViewModel.isConnected()) {
            if (certViewModel.mode == ServerMode.SERVER) {
                certViewModel.client?.getCertificateListInfo(CertListConsumer(filter, certViewModel, callback, 1) as BiConsumer<Array<CertificateInfo>, Boolean>, handler as Consumer<Exception>)
            } else {
                val certificates = certViewModel.certificates
                certificates.clear()
                val registry = FileRegistry.getInstance()
                try {
                    registry.load(mPath)
                } catch (e: Exception) {
                    // on failure the certificates already held are listed
                }
                @Suppress("UNCHECKED_CAST")
                val certs = Vector(registry.userCertificates as Vector<DataEntry>)
                // certificates with these policy OIDs are left out of the list
                val excludedOids = ArrayList<String>()
                excludedOids.add("1.2.410.200004.5.1.1.7")
                excludedOids.add("1.2.410.200004.5.2.1.1")
                excludedOids.add("1.2.410.200004.5.4.1.2")
                excludedOids.add("1.2.410.200005.1.1.5")
                excludedOids.add("1.2.410.200012.1.1.3")
                // Matches are collected first and removed in one removeAll, since removing from
                // certs while looping over it would throw ConcurrentModificationException.
                val excluded = ArrayList<DataEntry>()
                for (oid in excludedOids) {
                    for (certInfo in certs) {
                        if (oid == certInfo.policyOid) {
                            excluded.add(certInfo)
                        }
                    }
                }
                certs.removeAll(excluded.toSet())
                for (certInfo in certs) {
                    // Each remaining registry entry becomes a Certificate built from its sign and
                    // key-management certificate and key.
                    val certificate = Certificate.from(
                        certInfo.getPayload(),
                        certInfo.readPreview(),
                        certInfo.getSignature(),
                        certInfo.readCover()
                    )
                    certificates.add(certificate)
                }
                callback.accept(false)
            }
        }
    }

    /**
     * Always reports RESULT_OK, with the outcome code in resultState. Each optional extra is added
     * only when its data is non-empty or its flag is set. For example, certdn is added only when
     * isLoaded came from a true certdn extra, and idCheck only when isBusy came from idCheck.
     */
    fun finishWithResult(result: Int, data: String?) {
        // A missing error value is reported as false under idCheck.
        val isSign = (viewModel.errorLiveData.value as Boolean?) ?: false
        val signDataJson = viewModel.progressLiveData.value as String?
        val certInfo = viewModel.exportLiveData.value as String?
        val vidrInfo = viewModel.infoLiveData.value as String?

        val resultIntent = Intent().apply {
            putExtra("resultState", result)
            if (!data.isNullOrEmpty()) putExtra("result", data)
            if (!signDataJson.isNullOrEmpty()) putExtra("signData", signDataJson)
            if (viewModel.isLoaded) putExtra("certdn", certInfo)
            if (viewModel.isFailed) putExtra("vidr", vidrInfo)
            if (viewModel.isBusy) putExtra("idCheck", isSign)
        }
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    fun setProgressVisibility(visibility: Int) {
        binding.progressBar.visibility = visibility
    }

    /**
     * Shows the list when certificates holds any entry; otherwise the list goes INVISIBLE and the
     * empty text is shown. The progress bar is hidden in both cases.
     */
    fun updateListVisibility() {
        if ((viewModel.certificates.value as List<CertificateInfo>).isNotEmpty()) {
            binding.recyclerView.visibility = View.VISIBLE
            binding.statusText.visibility = View.GONE
        } else {
            binding.recyclerView.visibility = View.INVISIBLE
            binding.statusText.visibility = View.VISIBLE
            binding.statusText.setText(2131951965)
        }
        setProgressVisibility(View.GONE)
    }
}
