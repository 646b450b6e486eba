/*
 * Lists certificates for the cloud certificate operation passed as the CERT_OPERATION extra and
 * hands a result back to the caller. onCreate binds the layout and toolbar and observes the view
 * model's loading and status LiveData. It then calls runIntegrityChecks, which initialises the
 * cloud client, copies request flags from the intent into the view model and fills the list.
 * IMPORT runs in local mode, reading certificates from the FileRegistry under the app data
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
import auth.ServerMode
import binding.Dispatcher
import callback.CertListHandler
import app.callback.ExportCallback
import app.callback.ObserverAdapter
import app.callback.PasscodeActivity2
import callback.RetryListener
import com.fendetra.android.core.Cert
import com.google.android.material.appbar.MaterialToolbar
import com.seltavel.cloud.InvalidLicenseException
import com.seltavel.cloud.CertListConsumer
import com.seltavel.cloud.models.Certificate
import com.seltavel.cloud.models.CertificateInfo
import com.seltavel.cloud.CertFilter
import crypto.CertInfo
import app.crypto.FileRegistry
import layout.ApiClient
import app.list.CertificateAdapter
import model.CloudCertOperation
import token.CertActionHandler
import app.fido.util.AppUtils

class CloudCertListActivity : PasscodeActivity2() {
    private val viewModel: CertificateViewModel by viewModels()
    private lateinit var adapter: CertificateAdapter
    private lateinit var binding: ApiClient
    private lateinit var mOperation: CloudCertOperation
    /**
     * App data directory; in local mode the FileRegistry is loaded from it before the list is
     * built.
     */
    private lateinit var mPath: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ApiClient.inflate(layoutInflater)
        setContentView(binding.root as ConstraintLayout)
        mOperation = intent.getSerializableExtra("CERT_OPERATION") as CloudCertOperation
        mPath = AppUtils.getDataDir(this)
        setSupportActionBar((binding.toolbar as Dispatcher).target as MaterialToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = mOperation.title
        // Both observers are registered before runIntegrityChecks starts filling the list.
        viewModel.loadingLiveData.observe(this, ObserverAdapter(CertListHandler(this, 0), 3))
        viewModel.statusLiveData.observe(this, ObserverAdapter(CertListHandler(this, 1), 3))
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
            viewModel.initClient(this, this)
        } catch (e: InvalidLicenseException) {
            handleCloudError(e, getString(2131951817), RetryListener(this, 3))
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
            // Only IMPORT selects local mode, and only local mode loads the registry from mPath.
            mode = when (mOperation) {
                CloudCertOperation.IMPORT -> ServerMode.LOCAL
                else -> ServerMode.SERVER
            }
            if (mode === ServerMode.LOCAL) {
                FileRegistry.getInstance().loadFrom(mPath)
            }
        }

        val buttonListener = CertActionHandler(13, this)
        adapter = CertificateAdapter(viewModel.certificates.value as List<CertificateInfo>, buttonListener, 1)
        (binding.recyclerView as RecyclerView).adapter = adapter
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
        if (certViewModel.isClientReady()) {
            if (certViewModel.mode == ServerMode.SERVER) {
                certViewModel.client?.getCertificateListInfo(CertListConsumer(filter, certViewModel, callback, 1), handler)
            } else {
                val certificates = certViewModel.certificates
                certificates.clear()
                val registry = FileRegistry.getInstance()
                try {
                    registry.reload()
                } catch (e: Exception) {
                    // on failure the certificates already held are listed
                }
                val certs = registry.certs
                // certificates with these policy OIDs are left out of the list
                val excludedOids = ArrayList<String>()
                excludedOids.add("1.2.410.200004.5.1.1.7")
                excludedOids.add("1.2.410.200004.5.2.1.1")
                excludedOids.add("1.2.410.200004.5.4.1.2")
                excludedOids.add("1.2.410.200005.1.1.5")
                excludedOids.add("1.2.410.200012.1.1.3")
                // Matches are collected first and removed in one removeAll, since removing from
                // certs while looping over it would throw ConcurrentModificationException.
                val excluded = ArrayList<CertInfo>()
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
                        certInfo.signCert(),
                        certInfo.signKey(),
                        certInfo.kmCert(),
                        certInfo.kmKey()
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
        (binding.progressBar as ProgressBar).visibility = visibility
    }

    /**
     * Shows the list when certificates holds any entry; otherwise the list goes INVISIBLE and the
     * empty text is shown. The progress bar is hidden in both cases.
     */
    fun updateListVisibility() {
        if ((viewModel.certificates.value as List<Cert>).isNotEmpty()) {
            (binding.recyclerView as RecyclerView).visibility = View.VISIBLE
            (binding.emptyText as TextView).visibility = View.GONE
        } else {
            (binding.recyclerView as RecyclerView).visibility = View.INVISIBLE
            (binding.emptyText as TextView).visibility = View.VISIBLE
            (binding.emptyText as TextView).setText(2131951965)
        }
        setProgressVisibility(View.GONE)
    }
}
