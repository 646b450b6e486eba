package app.list;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.fido.util.ButtonPanelBinding;

/**
 * Holder for title rows; its root must be a LinearLayout.
 */
public final class TitleViewHolder extends RecyclerView.ViewHolder {

    public final ButtonPanelBinding binding;

    public final ItemClickListener listener;

    public TitleViewHolder(ButtonPanelBinding binding, ItemClickListener listener) {
        super((LinearLayout) binding.rootView);
        this.binding = binding;
        this.listener = listener;
    }
}
