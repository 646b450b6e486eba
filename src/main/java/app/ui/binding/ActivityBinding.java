package app.ui.binding;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.fido.binding.Dispatcher;

/**
 * Keeps the dispatcher, list, progress bar and status text. The ConstraintLayout argument is not
 * stored, so the root must be held elsewhere.
 */
public final class ActivityBinding {
    public final Dispatcher contentBinding;
    public final RecyclerView recyclerView;
    public final ProgressBar progressBar;
    public final TextView statusText;

    public ActivityBinding(ConstraintLayout constraintLayout, Dispatcher dispatcher, 
                           RecyclerView recyclerView, ProgressBar progressBar, TextView statusText) {
        this.contentBinding = dispatcher;
        this.recyclerView = recyclerView;
        this.progressBar = progressBar;
        this.statusText = statusText;
    }
}
