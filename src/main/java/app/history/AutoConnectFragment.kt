package app.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.auth.AdViewModel
import app.fido.binding.ActivityBinding
import app.list.MixedListAdapter
import com.fendetra.ccia.R
import com.seltavel.cloud.ErrorHandlingConsumer
import com.seltavel.cloud.InvalidLicenseException
import com.seltavel.cloud.models.AutoConnectDevice

class AutoConnectFragment : BaseFragment() {
    private var _binding: ActivityBinding? = null
    private val binding get() = _binding!!
    private val viewModel: AdViewModel by viewModels(ownerProducer = { requireActivity() })
    lateinit var mAdapter: MixedListAdapter

    override fun B(
        inflater: LayoutInflater, container: ViewGroup?
    ): View {
        _binding = ActivityBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun D() {
        S = true
        _binding = null
    }

    override fun M(view: View) {
        mAdapter = MixedListAdapter(0, viewModel.adInfoList.value as List<AutoConnectDevice>)
        binding.recyclerView.adapter = mAdapter

        try {
            val serviceCode = getDialogHost() ?: return
            viewModel.connect(serviceCode, serviceCode)

            val refresher = Runnable {
                updateEmptyState()
                mAdapter.notifyDataSetChanged()
            }
            val errorHandler = ErrorHandlingConsumer { throwable -> showError(throwable, null) }
            if (viewModel.isConnected)
                viewModel.client?.getAutoConnectInfo({ res -> res.`when`(refresher, errorHandler) }, errorHandler)
        } catch (e: InvalidLicenseException) {
            showError(e, R.string.license_expired, Runnable { activity?.onBackPressedDispatcher?.onBackPressed() })
        }
    }

    fun updateEmptyState() {
        if ((viewModel.adInfoList.value as List<AutoConnectDevice>).isNotEmpty()) {
            binding.recyclerView.visibility = View.VISIBLE
            binding.emptyText.visibility = View.GONE
        } else {
            binding.recyclerView.visibility = View.GONE
            binding.emptyText.setText(R.string.no_ac_connect)
            binding.emptyText.visibility = View.VISIBLE
        }
        binding.progressBar.visibility = View.GONE
    }
}
