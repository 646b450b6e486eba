package app.ui.binding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.fido.binding.Dispatcher;

/**
 * Keeps only the dispatcher and the list; the ConstraintLayout argument is not stored.
 */
public final class ListBinding {
    public final Dispatcher contentBinding;
    public final RecyclerView recyclerView;

    public ListBinding(ConstraintLayout constraintLayout, Dispatcher dispatcher, RecyclerView recyclerView) {
        this.contentBinding = dispatcher;
        this.recyclerView = recyclerView;
    }
}
