package app.list;

import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

/**
 * View binding of the certificate-history card; the text views come in the order of their ids.
 */
public final class HistoryCardBinding {
    public final MaterialCardView rootView;
    public final TextView actionText;
    public final TextView customerText;
    public final TextView dateText;
    public final TextView nameText;
    public final TextView serviceText;
    public final TextView deviceText;
    public final TextView subjectText;

    public HistoryCardBinding(MaterialCardView rootView, TextView actionText, TextView customerText, TextView dateText,
            TextView nameText, TextView serviceText, TextView deviceText, TextView subjectText) {
        this.rootView = rootView;
        this.actionText = actionText;
        this.customerText = customerText;
        this.dateText = dateText;
        this.nameText = nameText;
        this.serviceText = serviceText;
        this.deviceText = deviceText;
        this.subjectText = subjectText;
    }
}
