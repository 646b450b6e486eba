/*
 * Shows connection-history dates in a recycler list backed by the view model's notice list, with a
 * progress bar and an empty-state text. When the view is created, it binds an adapter to the
 * current list. If a dialog host exists, it connects the view model's client through that host
 * and, once connected, requests the history with a result consumer and an error consumer. An
 * InvalidLicenseException raised during this setup is shown as an error dialog.
 * updateListVisibility then chooses between the list and the empty message and hides the progress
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
import androidx.recyclerview.widget.RecyclerView
import app.auth.AdViewModel
import app.common.ActivityBinding
import app.list.MixedListAdapter
import com.fendetra.ccia.R
import java.util.function.Consumer
import com.seltavel.cloud.InvalidLicenseException
import com.seltavel.cloud.ErrorHandlingConsumer
import com.seltavel.cloud.CloudActionConsumer
import java.util.Date

class ConnectHistoryFragment : BaseSigningFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so each binding!! below is valid only
     * between those two calls.
     */
    var binding: ActivityBinding? = null
    lateinit var mAdapter: MixedListAdapter
    val viewModel: AdViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ActivityBinding.inflate(inflater, container)
        // The binding's first slot is the root FrameLayout, the second the progress bar, the third
        // the RecyclerView and the fourth the empty-state TextView.
        return binding!!.first as FrameLayout
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val noticeList = viewModel.noticeList.value as List<Date>
        // The adapter is built from the list object read at this moment.
        mAdapter = MixedListAdapter(3, noticeList)
        (binding!!.third as RecyclerView).adapter = mAdapter

        try {
            val host = dialogHost
            // Without a dialog host, no connection is made and no history is requested.
            if (host != null) {
                viewModel.connect(host, host)
                val onResult = ConnectOperation(this, 1)
                val onError = ErrorHandlingConsumer(6, this)
                // If connect did not succeed, the request is skipped.
                if (viewModel.isConnected()) {
                    viewModel.client?.getConnectHistory(CloudActionConsumer(17, viewModel, onResult) as Consumer<Array<Date>>, onError as Consumer<Exception>)
                }
            }
        } catch (exception: InvalidLicenseException) {
            // Only license failures are caught here; other exceptions propagate out of
            // onViewCreated.
            showError(exception, R.string.err_title_cert, ConnectOperation(this, 0))
        }
    }

    /**
     * Reads the view model's list when called, so the result reflects whatever was stored before
     * the call.
     */
    fun updateListVisibility() {
        val noticeList = viewModel.noticeList.value as List<Date>
        if (noticeList.isNotEmpty()) {
            (binding!!.third as RecyclerView).visibility = View.VISIBLE
            (binding!!.fourth as TextView).visibility = View.GONE
        } else {
            (binding!!.third as RecyclerView).visibility = View.GONE
            (binding!!.fourth as TextView).setText(R.string.msg_auth_history_empty)
            (binding!!.fourth as TextView).visibility = View.VISIBLE
        }
        (binding!!.second as ProgressBar).visibility = View.GONE
    }

}
