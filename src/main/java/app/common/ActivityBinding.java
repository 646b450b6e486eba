package app.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendetra.ccia.R;

/**
 * View binding of two layouts under one name, as its callers use it (first..fourth):
 * the cloud history list (fragment_history_list: first = the FrameLayout root, second = the
 * ProgressBar, third = the RecyclerView, fourth = the empty text), used by the four history
 * fragments, and the phone proof screen (phone_auth_fragment: first = commit, second = fallback,
 * third = SMS button, fourth = the timer text), used by PhoneAuthFragment.
 */
public final class ActivityBinding {
    public final View root;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public ActivityBinding(LinearLayout root, Button commit, Button fallback, Button sms, TextView timer) {
        this.root = root;
        this.first = commit;
        this.second = fallback;
        this.third = sms;
        this.fourth = timer;
    }

    public ActivityBinding(FrameLayout root, ProgressBar progressBar, RecyclerView recyclerView, TextView emptyText) {
        this.root = root;
        this.first = root;
        this.second = progressBar;
        this.third = recyclerView;
        this.fourth = emptyText;
    }

    public static ActivityBinding inflate(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_history_list, container, false);
        int id = R.id.history_progress;
        ProgressBar progressBar = view.findViewById(id);
        if (progressBar != null) {
            id = R.id.history_list;
            RecyclerView recyclerView = view.findViewById(id);
            if (recyclerView != null) {
                id = R.id.history_empty;
                TextView emptyText = view.findViewById(id);
                if (emptyText != null) {
                    return new ActivityBinding((FrameLayout) view, progressBar, recyclerView, emptyText);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
