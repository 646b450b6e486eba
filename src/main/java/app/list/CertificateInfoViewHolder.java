/*
 * Wraps a certificate card binding and an ItemClickListener for CertificateInfo rows.
 * CertificateAdapter creates it for any type other than 0, and the binding's root must be a
 * MaterialCardView.
 */
package app.list;

import androidx.recyclerview.widget.RecyclerView;

import app.views.CertificateCardBinding;

import com.google.android.material.card.MaterialCardView;

public final class CertificateInfoViewHolder extends RecyclerView.ViewHolder {
    public final ItemClickListener listener;

    public final CertificateCardBinding binding;

    public CertificateInfoViewHolder(CertificateCardBinding binding, ItemClickListener listener) {
        super((MaterialCardView) binding.rootView);
        this.binding = binding;
        this.listener = listener;
    }
}
