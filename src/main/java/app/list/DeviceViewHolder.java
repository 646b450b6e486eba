package app.list;

import androidx.recyclerview.widget.RecyclerView;

import app.cards.CardBinding;

/**
 * Holder for the auto-connect device card.
 */
public final class DeviceViewHolder extends RecyclerView.ViewHolder {

    public final CardBinding binding;

    public final ItemClickListener listener;

    public DeviceViewHolder(CardBinding binding, ItemClickListener listener) {
        super(binding.rootView);
        this.binding = binding;
        this.listener = listener;
    }
}
