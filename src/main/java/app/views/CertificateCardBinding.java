package app.views;

import android.view.View;
import android.widget.TextView;

import com.fendetra.ccia.R;
import com.google.android.material.card.MaterialCardView;

/**
 * View binding of the certificate card (local and cloud certificate lists).
 */
public final class CertificateCardBinding {
    public final MaterialCardView rootView;
    public final MaterialCardView card;
    public final TextView typeText;
    public final TextView serialText;
    public final TextView subjectText;
    public final TextView nameText;
    public final TextView dateText;

    public CertificateCardBinding(MaterialCardView rootView, TextView typeText, TextView serialText, TextView subjectText,
            TextView nameText, TextView dateText) {
        this.rootView = rootView;
        this.card = rootView;
        this.typeText = typeText;
        this.serialText = serialText;
        this.subjectText = subjectText;
        this.nameText = nameText;
        this.dateText = dateText;
    }

    public static CertificateCardBinding bind(View view) {
        int[] ids = {R.id.cert_type, R.id.cert_serial, R.id.cert_subject, R.id.cert_name, R.id.cert_date};
        TextView[] texts = new TextView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = view.findViewById(ids[i]);
            if (texts[i] == null) {
                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(ids[i])));
            }
        }
        return new CertificateCardBinding((MaterialCardView) view, texts[0], texts[1], texts[2], texts[3], texts[4]);
    }
}
