/*
 * Wraps a banner row's binding, whose root must be a FrameLayout, together with a click listener.
 * MixedListAdapter fills it by loading the banner images through Coil.
 */
package app.list;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.main.ActivityBinding;

public final class BannerViewHolder extends RecyclerView.ViewHolder {

    public final ActivityBinding binding;
    public final ItemClickListener listener;

    public BannerViewHolder(ActivityBinding binding, ItemClickListener listener) {
        super((FrameLayout) binding.rootView);
        this.binding = binding;
        this.listener = listener;
    }
}
