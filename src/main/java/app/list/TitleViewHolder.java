/*
 * Wraps one title row's binding and the adapter's click listener. TitleAdapter checks that
 * listener for null before wiring clicks.
 */
package app.list;

import androidx.recyclerview.widget.RecyclerView;

public final class TitleViewHolder extends RecyclerView.ViewHolder {

    public final TitleRowBinding binding;

    public final ItemClickListener listener;

    public TitleViewHolder(TitleRowBinding binding, ItemClickListener listener) {
        super(binding.rootView);
        this.binding = binding;
        this.listener = listener;
    }
}
