package app.cards;

import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

/**
 * View binding of a card with six text views (the device and the user-history cards).
 */
public final class CardBinding {
    public final MaterialCardView rootView;
    public final TextView firstText;
    public final TextView secondText;
    public final TextView thirdText;
    public final TextView fourthText;
    public final TextView fifthText;
    public final TextView sixthText;

    public CardBinding(MaterialCardView rootView, TextView firstText, TextView secondText, TextView thirdText,
            TextView fourthText, TextView fifthText, TextView sixthText) {
        this.rootView = rootView;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
        this.sixthText = sixthText;
    }
}
