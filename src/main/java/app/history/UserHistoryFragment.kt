/*
 * Shows the user's history in a recycler list backed by the view model's banner list, with a
 * progress bar and an empty-state text. When the view is created, it binds an adapter to the
 * current list. If a dialog host exists, it connects the view model's client through that host
 * and, once connected, requests the history with a result consumer and an error consumer. An
 * InvalidLicenseException raised during this setup is reported through showError.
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
import com.seltavel.cloud.models.UserHistory
import com.seltavel.cloud.ErrorHandlingConsumer
import com.seltavel.cloud.CloudActionConsumer

class UserHistoryFragment : BaseSigningFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so each binding!! is valid only between
     * those two calls.
     */
    var binding: ActivityBinding? = null
    lateinit var mAdapter: MixedListAdapter
    val viewModel: AdViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ActivityBinding.inflate(inflater, container)
        // The first slot is the root FrameLayout, the second the progress bar, the third the
        // RecyclerView and the fourth the empty-state TextView.
        return binding!!.first as FrameLayout
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val bannerList = viewModel.bannerList.value as List<UserHistory>
        // The adapter is built from the list object read at this moment.
        mAdapter = MixedListAdapter(4, bannerList)
        (binding!!.third as RecyclerView).adapter = mAdapter

        try {
            val host = dialogHost
            // Without a dialog host, nothing is connected or requested.
            if (host != null) {
                viewModel.connect(host, host)
                val onResult = UserOperation(this, 1)
                val onError = ErrorHandlingConsumer(7, this)
                // If the connection failed, the history request is skipped.
                if (viewModel.isConnected()) {
                    viewModel.client?.getUserHistory(CloudActionConsumer(20, viewModel, onResult) as Consumer<Array<UserHistory>>, onError as Consumer<Exception>)
                }
            }
        } catch (exception: InvalidLicenseException) {
            // Only license failures are caught; other exceptions leave onViewCreated.
            showError(exception, R.string.err_title_cert, UserOperation(this, 0))
        }
    } // UserHistoryFragment.onViewCreated

    /**
     * Reads the banner list when called, so it reflects whatever the view model holds at that
     * time.
     */
    fun updateListVisibility() {
        val bannerList = viewModel.bannerList.value as List<UserHistory>
        if (bannerList.isNotEmpty()) {
            (binding!!.third as RecyclerView).visibility = View.VISIBLE
            (binding!!.fourth as TextView).visibility = View.GONE
        } else {
            (binding!!.third as RecyclerView).visibility = View.GONE
            (binding!!.fourth as TextView).setText(R.string.msg_user_auth_history_empty)
            (binding!!.fourth as TextView).visibility = View.VISIBLE
        }
        (binding!!.second as ProgressBar).visibility = View.GONE
    }

} // class UserHistoryFragment
