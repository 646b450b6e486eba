package app.list;

import androidx.recyclerview.widget.RecyclerView;

import app.fido.passcode.SecurePrefs;

import com.google.android.material.card.MaterialCardView;

/**
 * Holds the certificate-history binding, whose root must be a MaterialCardView.
 */
public final class HistoryViewHolder extends RecyclerView.ViewHolder {

    public final SecurePrefs binding;
    public final ItemClickListener listener;

    public HistoryViewHolder(SecurePrefs binding, ItemClickListener listener) {
        super((MaterialCardView) binding.rootView);
        this.binding = binding;
        this.listener = listener;
    }
}
