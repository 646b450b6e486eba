/*
 * Lists certificates for a FIDO flow and closes with RESULT_OK once the user taps one. onCreate
 * builds the view binding, reads the FidoRequestType from the TYPE extra and the data directory,
 * and wires the toolbar and LiveData observers. It then calls runIntegrityChecks, which loads the
 * file registry, attaches the adapter and asks CertViewModel for either all certificates or the
 * user's registered FIDO certificate. The observers only push progress, status visibility and
 * change notifications into views. resultLauncher reloads the list when an activity it launched
 * returns RESULT_OK.
 */
package com.fendetra.ccia.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import app.callback.PasscodeActivity2
import app.crypto.DataEntry
import app.crypto.FileRegistry
import com.fendetra.ccia.R
import com.fendetra.fidota.common.AppConstants
import app.registration.FidoRequestType
import app.ui.binding.ActivityBinding
import androidx.constraintlayout.widget.ConstraintLayout
import toolbar.AppBarBinding
import app.list.CertificateAdapter
import app.list.CertificateClickListener
import app.fido.util.AppUtils
import app.auth.CertViewModel

class KFidoActivity : PasscodeActivity2() {
    lateinit var binding: ActivityBinding
    lateinit var mPath: String
    val viewModel: CertViewModel by viewModels()
    /**
     * Null when the TYPE extra is absent, which runIntegrityChecks treats like any
     * non-registration request.
     */
    var operationType: FidoRequestType? = null
    var adapter: CertificateAdapter? = null

    val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                viewModel.loadCertificates(true)
            }
        }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 화면 진입 로그
        AppUtils.logScreenView(getString(R.string.title_kfido), logTag)

        // 초기 화면 layout 설정
        val root = layoutInflater.inflate(R.layout.ccia_activity_cert_list, null, false) as ConstraintLayout
        binding = ActivityBinding(root, AppBarBinding.bind(root.findViewById(R.id.ccia_app_bar)),
            root.findViewById(R.id.ccia_cert_list), root.findViewById(R.id.ccia_cert_progress),
            root.findViewById(R.id.ccia_cert_status))
        setContentView(root)

        // 화면 구성에 필요한 데이터 초기화
        operationType = intent.getSerializableExtra("TYPE") as FidoRequestType?
        mPath = AppUtils.getDataDir(this)

        // Toolbar 구성
        setSupportActionBar(binding.contentBinding.toolbar)
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.title_kfido)

        // 데이터 관찰
        viewModel.certificates.observe(this) { adapter?.notifyDataSetChanged() }
        // The cast means progress must carry a View visibility constant such as View.VISIBLE or
        // View.GONE, not a Boolean.
        viewModel.progress.observe(this) { showing ->
            binding.progressBar.visibility = showing as Int
        }
        viewModel.isVisible.observe(this) { isVisible ->
            binding.statusText.visibility = if (isVisible == 1) View.VISIBLE else View.GONE
        }

        // 화면 구성
        runIntegrityChecks()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    override fun runIntegrityChecks() {
        super.runIntegrityChecks()

        // 인증서 목록 로드
        FileRegistry.getInstance().load(mPath)
        adapter = CertificateAdapter(
            viewModel.certificates.value as List<DataEntry>,
            CertificateClickListener { _, _ ->
                setResult(Activity.RESULT_OK)
                finish()
            },
            0)
        binding.recyclerView.adapter = adapter

        if (operationType == FidoRequestType.REQ_REGISTRATION) {
            viewModel.loadCertificates(true)
        }
        else {
            // 사용자에게 등록된 FIDO 인증서 조회
            viewModel.loadFIDOCertificate(AppConstants.getUserName())
        }
    }
}
