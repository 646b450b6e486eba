/*
 * Shows one cloud history screen, chosen by the CloudHistoryOperation passed in the
 * HISTORY_OPERATION extra. onCreate inflates the layout, binds the app bar, reads the operation
 * and uses it as the toolbar title. It then calls runIntegrityChecks, which swaps the matching
 * fragment into R.id.contents. The operation must be read before that call because the fragment
 * choice depends on it.
 */
package com.fendetra.ccia.ui.activity

import android.os.Bundle
import app.callback.PasscodeActivity2
import com.fendetra.ccia.R
import com.fendetra.ccia.model.CloudHistoryOperation
import app.history.AutoConnectFragment
import app.history.CertificateHistoryFragment
import app.history.ConnectHistoryFragment
import app.history.UserHistoryFragment
import toolbar.AppBarBinding

class CloudHistoryActivity : PasscodeActivity2() {
    lateinit var binding: AppBarBinding
    /**
     * Set from the intent in onCreate. Reading it earlier throws because it is lateinit, and the
     * cast fails if the extra is missing or has another type.
     */
    internal lateinit var mOperation: CloudHistoryOperation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // xml layout 생성
        val root = layoutInflater.inflate(R.layout.activity_cloud_history, null, false)
        binding = AppBarBinding.bind(root.findViewById(R.id.ccia_app_bar))
        // Layout must be set before the toolbar lookup below, since binding.toolbar is
        // attached via setSupportActionBar.
        setContentView(root)

        // 페이지 제목 출력
        mOperation = intent.getSerializableExtra("HISTORY_OPERATION") as CloudHistoryOperation

        // Toolbar 구성
        setSupportActionBar(binding.toolbar)
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = mOperation.title

        // 페이지 구성
        runIntegrityChecks()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    override fun runIntegrityChecks() {
        // The when covers every CloudHistoryOperation value without an else branch, so any new
        // value must get a fragment here before this compiles.
        val fragment = when (mOperation) {
            CloudHistoryOperation.LOGIN -> AutoConnectFragment()
            CloudHistoryOperation.ONLINE_SIGN -> ConnectHistoryFragment()
            CloudHistoryOperation.FIDO_LIST -> UserHistoryFragment()
            CloudHistoryOperation.ISSUED_CERT -> CertificateHistoryFragment()
        }

        // replace drops any fragment already in R.id.contents, so running this again when the
        // activity is recreated still leaves one fragment. The operation title also serves as the
        // fragment tag.
        val fragmentTransaction = supportFragmentManager
            .beginTransaction()
            .replace(R.id.contents, fragment, mOperation.title)
        fragmentTransaction.setReorderingAllowed(true)
        fragmentTransaction.commit()
    }
}
