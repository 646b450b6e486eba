/*
 * Holds the app bar binding and the RecyclerView of a list screen, both passed in by the code that
 * inflates it.
 */
package app.ui.binding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import toolbar.AppBarBinding;

public final class ListBinding {
    public final AppBarBinding contentBinding;
    public final RecyclerView recyclerView;

    public ListBinding(ConstraintLayout constraintLayout, AppBarBinding dispatcher, RecyclerView recyclerView) {
        this.contentBinding = dispatcher;
        this.recyclerView = recyclerView;
    }
}
