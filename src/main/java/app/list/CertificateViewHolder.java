/*
 * Wraps a certificate card binding and a CertificateClickListener for stored DataEntry rows.
 * CertificateAdapter creates it only for type 0, and the binding's root must be a
 * MaterialCardView.
 */
package app.list;

import androidx.recyclerview.widget.RecyclerView;

import app.views.CertificateCardBinding;

import com.google.android.material.card.MaterialCardView;

public final class CertificateViewHolder extends RecyclerView.ViewHolder {

    public final CertificateCardBinding binding;

    public final CertificateClickListener listener;

    public CertificateViewHolder(CertificateCardBinding binding, CertificateClickListener listener) {
        super((MaterialCardView) binding.rootView);
        this.binding = binding;
        this.listener = listener;
    }
}
