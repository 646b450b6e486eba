/*
 * Shows the auto-connect devices kept in an activity-scoped AdViewModel and asks the cloud client
 * for a fresh list when the view is created. onViewCreated first binds the list to the
 * RecyclerView. It then connects with the dialog host's service code and, if connected, requests
 * the data. Results go to a CloudActionConsumer and failures to an ErrorHandlingConsumer.
 * updateEmptyState chooses between the list and an empty message, and always hides the progress
 * bar.
 */
package app.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.viewModels
import app.auth.AdViewModel
import androidx.recyclerview.widget.RecyclerView
import app.common.ActivityBinding
import app.list.MixedListAdapter
import com.fendetra.ccia.R
import java.util.function.Consumer
import com.seltavel.cloud.CloudActionConsumer
import com.seltavel.cloud.ErrorHandlingConsumer
import com.seltavel.cloud.InvalidLicenseException
import com.seltavel.cloud.models.AutoConnectDevice

class AutoConnectFragment : BaseSigningFragment() {
    private var _binding: ActivityBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; touching it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to the activity, so the list is shared with the activity's other fragments and
     * outlives this fragment's view.
     */
    private val viewModel: AdViewModel by viewModels(ownerProducer = { requireActivity() })
    lateinit var mAdapter: MixedListAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = ActivityBinding.inflate(inflater, container)
        return binding.first as FrameLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // adInfoList must already hold a non-null list, or this cast throws before anything is
        // fetched.
        mAdapter = MixedListAdapter(0, viewModel.adInfoList.value as List<AutoConnectDevice>)
        (binding.third as RecyclerView).adapter = mAdapter

        try {
            // Without a service code the fragment returns early. It shows whatever list the view
            // model already held and makes no request.
            val serviceCode = getDialogHost() ?: return
            viewModel.connect(serviceCode, serviceCode)

            val refresher = AutoConnectAction(this, 1)
            val errorHandler = ErrorHandlingConsumer(4, this)
            // If connect did not leave the client connected, no request is made, and nothing here
            // hides the progress bar.
            if (viewModel.isConnected())
                viewModel.client?.getAutoConnectInfo(CloudActionConsumer(18, viewModel, refresher) as Consumer<Array<AutoConnectDevice>>, errorHandler as Consumer<Exception>)
        } catch (e: InvalidLicenseException) {
            // A license failure from connecting or fetching shows the license_expired message, and
            // its action pops the back stack.
            showError(e, R.string.license_expired, Runnable { activity?.onBackPressedDispatcher?.onBackPressed() })
        }
    }

    fun updateEmptyState() {
        // An empty list hides the RecyclerView and shows the no_ac_connect text. Either way the
        // progress bar is hidden afterwards.
        if ((viewModel.adInfoList.value as List<AutoConnectDevice>).isNotEmpty()) {
            (binding.third as RecyclerView).visibility = View.VISIBLE
            (binding.fourth as TextView).visibility = View.GONE
        } else {
            (binding.third as RecyclerView).visibility = View.GONE
            (binding.fourth as TextView).setText(R.string.no_ac_connect)
            (binding.fourth as TextView).visibility = View.VISIBLE
        }
        (binding.second as ProgressBar).visibility = View.GONE
    }
}
