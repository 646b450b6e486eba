/*
 * Holds the views of a screen made of an app bar, a RecyclerView list, a progress bar and a status
 * text, each handed to the constructor by the code that inflated the layout.
 */
package app.ui.binding;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import toolbar.AppBarBinding;

public final class ActivityBinding {
    public final AppBarBinding contentBinding;
    public final RecyclerView recyclerView;
    public final ProgressBar progressBar;
    public final TextView statusText;

    public ActivityBinding(ConstraintLayout constraintLayout, AppBarBinding dispatcher, 
                           RecyclerView recyclerView, ProgressBar progressBar, TextView statusText) {
        this.contentBinding = dispatcher;
        this.recyclerView = recyclerView;
        this.progressBar = progressBar;
        this.statusText = statusText;
    }
}
