/*
 * Wraps a user history card's six-TextView CardBinding and a click listener. MixedListAdapter
 * fills it in its default branch.
 */
package app.list;

import androidx.recyclerview.widget.RecyclerView;

import app.cards.CardBinding;

public final class UserHistoryViewHolder extends RecyclerView.ViewHolder {

    public final CardBinding binding;

    public final ItemClickListener listener;

    public UserHistoryViewHolder(CardBinding binding, ItemClickListener listener) {
        super(binding.rootView);
        this.binding = binding;
        this.listener = listener;
    }
}
