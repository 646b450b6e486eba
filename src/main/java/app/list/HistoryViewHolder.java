/*
 * Wraps a certificate history card binding and a click listener. MixedListAdapter creates it for
 * type 2 and fills its text views.
 */
package app.list;

import androidx.recyclerview.widget.RecyclerView;

public final class HistoryViewHolder extends RecyclerView.ViewHolder {

    public final HistoryCardBinding binding;
    public final ItemClickListener listener;

    public HistoryViewHolder(HistoryCardBinding binding, ItemClickListener listener) {
        super(binding.rootView);
        this.binding = binding;
        this.listener = listener;
    }
}
