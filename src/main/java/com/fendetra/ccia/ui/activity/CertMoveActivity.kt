/*
 * Hosts one certificate-move step, chosen by the CERT_OPERATION intent extra. onCreate binds the
 * layout by hand and titles the toolbar from the operation. It also starts loading a pop-up ad
 * unless one is cached. runIntegrityChecks gates the rest: when the view model's security check
 * fails, it shows a resource dialog and adds no fragment; otherwise a fragment matching the
 * operation's ordinal fills the frame container. showPopUpAd reads the view model's error value as
 * the ad data. onDestroy releases the shared CertManager toolkit, flags its worker threads to
 * stop, and clears its static instance and listener.
 */
package com.fendetra.ccia.ui.activity

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.commit
import androidx.lifecycle.viewModelScope
import app.auth.AdBannerViewModel
import toolbar.AppBarBinding
import app.callback.ActionClickListener
import app.callback.AdPopupClickListener
import app.callback.DialogOrItemClickListener
import app.callback.PasscodeActivity2
import coil.Coil
import coil.request.ImageRequest
import com.fendetra.ccia.model.data.PopUpAdInfo
import android.view.View
import com.google.android.material.appbar.MaterialToolbar
import app.crypto.CertStore as CertManager
import app.history.AuthCodeFragment
import app.history.BaseSigningFragment
import app.history.ExportV1Fragment
import app.history.ExportV2Fragment
import app.history.ImportV1Fragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.fido.log.Logger
import model.CertOperation
import app.fido.util.AppUtils

class CertMoveActivity : PasscodeActivity2() {
    private lateinit var binding: Pair<ConstraintLayout, AppBarBinding>
    private val viewModel: AdBannerViewModel by viewModels()
    private lateinit var mOperation: CertOperation
    /**
     * Optional CERT_PASSWORD extra, read only by the ExportV2Fragment branch, where it is forced
     * non-null.
     */
    private var certPassword: String? = null
    /**
     * Read from the IS_CALLER extra, defaulting to false; when true, showPopUpAd returns true at
     * once and shows nothing.
     */
    private var isCaller = false

    companion object {
        const val moveRequestCode = 0
        const val REQUEST_CODE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(2131492895, null, false)
        // binds the layout, failing with the id of the first missing child view
        var missingId = 2131296327
        // missingId is set just before each lookup, so a failed check leaves it naming that child;
        // the success path returns early, so the throw at the end runs only on failure.
        if ((view.findViewById<View>(2131296327) as FragmentContainerView?) != null) {
            missingId = 2131296342
            val toolbarView = view.findViewById<View>(2131296342)
            if (toolbarView != null) {
                // The toolbar child is wrapped by Dispatcher.bind, and its target is later cast to
                // MaterialToolbar for the support action bar.
                val toolbarBinding = AppBarBinding.bind(toolbarView)
                missingId = 2131296431
                if ((view.findViewById<View>(2131296431) as FrameLayout?) != null) {
                    missingId = 2131296777
                    if ((view.findViewById<View>(2131296777) as ScrollView?) != null) {
                        val layout = view as ConstraintLayout
                        binding = Pair(layout, toolbarBinding)
                        setContentView(layout)
                        // CERT_OPERATION is required: a missing or wrongly typed extra makes this
                        // cast throw, and mOperation must be set before the title and
                        // runIntegrityChecks read it.
                        mOperation = intent.getSerializableExtra("CERT_OPERATION") as CertOperation
                        certPassword = intent.getStringExtra("CERT_PASSWORD")
                        isCaller = intent.getBooleanExtra("IS_CALLER", false)
                        setSupportActionBar(binding.second.toolbar)
                        supportActionBar?.setDisplayHomeAsUpEnabled(true)
                        supportActionBar?.title = mOperation.title
                        // The ad is loaded only while the error LiveData holds nothing. A cached
                        // ad from the companion is posted straight into it; otherwise
                        // fetchPopUpAd runs on the IO dispatcher under the view model's exception
                        // handler.
                        if (viewModel.error.value == null) {
                            val adViewModel = viewModel
                            val cachedAdInfo = AdBannerViewModel.popUpAd
                            if (cachedAdInfo != null) {
                                adViewModel.error.value = cachedAdInfo
                            } else {
                                adViewModel.viewModelScope.launch(Dispatchers.IO + adViewModel.exceptionHandler) {
                                    adViewModel.fetchPopUpAd()
                                }
                            }
                        }
                        // Runs last because the fragment choice and the screen log both depend on
                        // mOperation.
                        runIntegrityChecks()
                        return
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * Returns true only when the activity was opened as a caller or no ad data is held. In every
     * other case it returns false, whether or not a dialog appeared. The ad data is the error
     * LiveData value cast to PopUpAdInfo, and a null or empty background URL means no dialog.
     */
    fun showPopUpAd(): Boolean {
        if (!isCaller && viewModel.error.value != null) {
            val info = viewModel.error.value as PopUpAdInfo
            if (!info.backgroundImgUrl.isNullOrEmpty()) {
                val view = this.layoutInflater.inflate(2131492936, null, false)
                val layout = view as FrameLayout
                var missingId = 2131296558
                val backgroundView = view.findViewById<View>(2131296558) as ImageView?
                if (backgroundView != null) {
                    missingId = 2131296560
                    val closeView = view.findViewById<View>(2131296560) as ImageView?
                    if (closeView != null) {
                        missingId = 2131296561
                        val confirmView = view.findViewById<View>(2131296561) as ImageView?
                        if (confirmView != null) {
                            // The three images load asynchronously through Coil's singleton loader
                            // into their own views, so the dialog can appear before the pictures
                            // arrive.
                            Coil.imageLoader(backgroundView.context).enqueue(
                                (ImageRequest.Builder(backgroundView.context)).data(info.backgroundImgUrl).target(
                                    backgroundView
                                ).build()
                            )
                            Coil.imageLoader(closeView.context).enqueue(
                                (ImageRequest.Builder(closeView.context)).data(info.closeImgUrl).target(
                                    closeView
                                ).build()
                            )
                            Coil.imageLoader(confirmView.context).enqueue(
                                (ImageRequest.Builder(confirmView.context)).data(info.confirmImgUrl).target(
                                    confirmView
                                ).build()
                            )
                            val builder = AlertDialog.Builder(this).setView(layout)
                            // No dialog is created while the activity is finishing, and the method
                            // still returns false.
                            if (this.isFinishing.not()) {
                                val dialog = builder.create()
                                dialog.show()
                                // Both listeners need the dialog instance, so they are attached
                                // only after create has produced it.
                                closeView.setOnClickListener(DialogOrItemClickListener(dialog, this))
                                confirmView.setOnClickListener(
                                    AdPopupClickListener(
                                        this,
                                        info,
                                        dialog
                                    )
                                )
                                // The window size is set after show, fixing the dialog at 320 by
                                // 480 dp converted to pixels for this screen's density.
                                val params = dialog.window?.getAttributes()
                                params?.width = AppUtils.dpToPx(this, 320)
                                params?.height = AppUtils.dpToPx(this, 480)
                                dialog.window?.setAttributes(params)
                                return false
                            }
                            return false
                        }
                    }
                }
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
            return false
        } else {
            return true
        }
    }

    override fun onDestroy() {
        // 인증서 관리 정리
        viewModel
        val manager = CertManager.getInstance()
        if (manager != null) {
            // The toolkit is released and its reference set to null, so later code reading
            // manager.toolkit finds nothing to release again.
            val toolkit = manager.toolkit
            if (toolkit != null) {
                toolkit.reset()
                manager.toolkit = null
            }
            // Running workers are only flagged through their stopped fields, not waited for. An
            // exception while setting the flags is logged and teardown goes on, and activeTask is
            // cleared either way.
            if (manager.activeTask != null) {
                try {
                    manager.installThread?.stopped = true
                    manager.keyThread?.stopped = true
                    manager.requestThread?.stopped = true
                    manager.startThread?.stopped = true
                } catch (e: Exception) {
                    Logger.error(CertManager.decodeString(20973, 6551), e.toString())
                }
                manager.activeTask = null
            }
            // The static listener and instance are cleared last, after the toolkit and threads
            // have been handled through manager.
            CertManager.listener = null
            CertManager.instance = null
        }

        super.onDestroy()
    }

    /**
     * Up navigation goes through the back dispatcher, so it takes the same path as a back press.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    /**
     * When checkSecurity fails, the dialog is shown and the method returns before the superclass
     * checks run and before any fragment is added.
     */
    override fun runIntegrityChecks() {
        if (!viewModel.verifyCertificate(this, true)) {
            showResourceDialog(
                this,
                2131951644,
                2131952085,
                ActionClickListener(
                    3,
                    this
                ), null, null, 116
            )
            return
        }

        super.runIntegrityChecks()

        val dataDir = AppUtils.getDataDir(this)

        // The fragment is picked by enum ordinal, not by constant name. For example, ordinal 4
        // gives ExportV2Fragment with the password, and 2 gives ExportV1Fragment with no
        // arguments. Ordinal 0, or any above 4, falls to the else branch, the same as 1.
        val fragment: BaseSigningFragment = when (mOperation.ordinal) {
            1 -> {
                ImportV1Fragment().apply {
                    arguments = Bundle().apply {
                        putString("CERT_PATH", dataDir)
                    }
                }
            }

            2 -> {
                ExportV1Fragment()
            }

            3 -> {
                AuthCodeFragment().apply {
                    arguments = Bundle().apply {
                        putString("CERT_PATH", dataDir)
                    }
                }
            }

            4 -> {
                ExportV2Fragment().apply {
                    arguments = Bundle().apply {
                        // The !! means ordinal 4 needs the CERT_PASSWORD extra; without it,
                        // building this fragment throws.
                        putString("CERT_PASSWORD", certPassword!!)
                    }
                }
            }

            else -> {
                ImportV1Fragment().apply {
                    arguments = Bundle().apply {
                        putString("CERT_PATH", dataDir)
                    }
                }
            }
        }

        // replace leaves a single fragment in the container, tagged with the operation title.
        supportFragmentManager.commit {
            replace(2131296431, fragment, mOperation.title)
            setReorderingAllowed(true)
        }

        // The screen view is logged under the operation title and the chosen fragment's logTag.
        AppUtils.logScreenView(mOperation.title, fragment.logTag)
    }
}
