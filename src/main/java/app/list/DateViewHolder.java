/*
 * Wraps a one-TextView binding, a click listener and a fixed date pattern. MixedListAdapter
 * formats each Date item with dateFormat, and the binding's root must be a TextView.
 */
package app.list;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cards.BannerBinding;

public final class DateViewHolder extends RecyclerView.ViewHolder {

    public final String dateFormat;
    public final BannerBinding binding;
    public final ItemClickListener listener;

    public DateViewHolder(BannerBinding binding, ItemClickListener listener) {
        super((TextView) binding.rootView);
        this.binding = binding;
        this.listener = listener;
        this.dateFormat = "yyyy년 MM월 dd일 E요일 a hh시 mm분 ss초";
    }
}
