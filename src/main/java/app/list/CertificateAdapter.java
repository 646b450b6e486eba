/*
 * Feeds certificate cards to a RecyclerView from one of two list shapes, chosen once by type. Type
 * 0 holds stored DataEntry records, and any other type holds CertificateInfo objects.
 * onCreateViewHolder inflates the same card layout for both shapes and gives the holder the
 * listener, cast to the interface that holder needs. onBindViewHolder copies fields into the card,
 * tints it by comparing the expiry date text with today's, and attaches a click handler bound to
 * the holder's current position. The list elements must stay of the kind type names.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.crypto.DataEntry;
import app.crypto.FileIo;
import app.callback.DialogOrItemClickListener;
import app.fido.util.AppUtils;
import app.views.CertificateCardBinding;

import com.google.android.material.card.MaterialCardView;
import com.seltavel.cloud.models.CertificateInfo;

import java.util.Date;
import java.util.List;

public final class CertificateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 0 shows stored certificate entries, otherwise certificate infos
    public final int type;

    /**
     * Raw list whose elements must match type: DataEntry when type is 0, CertificateInfo
     * otherwise. A mismatch fails with ClassCastException inside onBindViewHolder.
     */
    public final List items;

    /**
     * Kept untyped because the interface it must implement depends on type. onCreateViewHolder
     * casts it to CertificateClickListener for type 0 and to ItemClickListener otherwise, so the
     * wrong kind throws ClassCastException when the first holder is created. Null passes either
     * cast.
     */
    public final Object listener;

    public CertificateAdapter(List items, Object listener, int type) {
        this.type = type;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        // Both kinds show one card per list element, so the count is the list size either way, and
        // an empty list shows no cards.
        switch (this.type) {
            case 0:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class was picked by onCreateViewHolder from the same type field, so the cast
        // in each branch matches what was created.
        List list = this.items;
        switch (this.type) {
            case 0:
                CertificateViewHolder certificateViewHolder = (CertificateViewHolder) holder;
                DataEntry dataEntry = (DataEntry) list.get(position);
                String str = dataEntry.notAfter;
                View view = certificateViewHolder.itemView;
                CertificateCardBinding binding = certificateViewHolder.binding;
                if (str != null) {
                    // Needs notAfter to be at least 10 characters or substring throws; those leading
                    // characters are compared as text with today's date string, so the order is
                    // lexical.
                    String strSubstring = str.substring(0, 10);
                    String strFormatDate = AppUtils.formatDate(new Date(), "yyyy-MM-dd");
                    // With strings of the same shape, for example 2023-01-05 against 2024-03-01,
                    // a smaller value means the date is earlier than today and the card
                    // gets the first color; a null notAfter leaves the previous color on a recycled
                    // card.
                    if (strSubstring.compareTo(strFormatDate) < 0) {
                        ((MaterialCardView) binding.card).setCardBackgroundColor(view.getContext().getColor(2131099682));
                    } else {
                        ((MaterialCardView) binding.card).setCardBackgroundColor(view.getContext().getColor(2131099681));
                    }
                }
                ((TextView) binding.serialText).setText(FileIo.formatSerial(dataEntry.policyOid));
                ((TextView) binding.subjectText).setText(FileIo.describeDn(dataEntry.issuerDn));
                ((TextView) binding.nameText).setText(FileIo.getDnValue(dataEntry.subjectDn, "cn"));
                // Without a notAfter the date text is not reset, so a recycled card keeps its old
                // date.
                if (dataEntry.notAfter != null) {
                    ((TextView) binding.dateText).setText(dataEntry.notAfter.substring(0, 10));
                }
                // getAdapterPosition gives -1 (RecyclerView.NO_POSITION) while the holder has no
                // current position. In that case this bind attaches no click handler, and the view
                // keeps whatever handler an earlier bind set.
                int adapterPosition = certificateViewHolder.getAdapterPosition();
                if (adapterPosition != -1) {
                    // The handler captures the holder, the position read just now and the entry
                    // itself, rather than looking the entry up again at click time.
                    view.setOnClickListener(new DialogOrItemClickListener(certificateViewHolder, adapterPosition, dataEntry));
                }
                break;
            default:
                CertificateInfoViewHolder certificateInfoViewHolder = (CertificateInfoViewHolder) holder;
                CertificateInfo certificateInfo = (CertificateInfo) list.get(position);
                Date notAfter = certificateInfo.getNotAfter();
                // Both strings share the fixed-width yyyy.MM.dd shape, so String.compareTo orders
                // them by date. For example, strings that first differ in the month digits, 03
                // against 02, compare '3' over '2' and count as later.
                String strFormatDate2 = AppUtils.formatDate(notAfter, "yyyy.MM.dd");
                String strFormatDate3 = AppUtils.formatDate(new Date(), "yyyy.MM.dd");
                View view2 = certificateInfoViewHolder.itemView;
                CertificateCardBinding binding2 = certificateInfoViewHolder.binding;
                // A card gets the colour that type 0 uses for a date not yet past only when the
                // expiry text is today or later and the certificate is not locked. An equal string
                // compares as 0 and still counts as valid. An expired or locked certificate gets
                // the colour type 0 uses for a past date.
                if (strFormatDate2.compareTo(strFormatDate3) >= 0 && !certificateInfo.isLocked()) {
                    ((MaterialCardView) binding2.card).setCardBackgroundColor(view2.getContext().getColor(2131099681));
                } else {
                    ((MaterialCardView) binding2.card).setCardBackgroundColor(view2.getContext().getColor(2131099682));
                }
                ((TextView) binding2.typeText).setText(2131952154);
                ((TextView) binding2.serialText).setText(certificateInfo.getSerial());
                ((TextView) binding2.subjectText).setText(FileIo.describeDn(certificateInfo.getSubject()));
                ((TextView) binding2.nameText).setText(FileIo.getDnValue(certificateInfo.getSubject(), "cn"));
                ((TextView) binding2.dateText).setText(strFormatDate2);
                // Unlike type 0, this branch rewrites the colour and every text field on each
                // bind, including typeText, which type 0 never sets. A recycled card therefore
                // carries nothing over from its last item.
                int adapterPosition2 = certificateInfoViewHolder.getAdapterPosition();
                if (adapterPosition2 != -1) {
                    // Each adapter branch passes its own literal code to PositionClickListener,
                    // and here it is 3.
                    view2.setOnClickListener(new PositionClickListener(certificateInfoViewHolder, adapterPosition2, 3));
                }
                break;
        }
    }

    /**
     * viewType is ignored because getItemViewType is not overridden, so every item shares one view
     * type and the holder class follows from type alone.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (this.type) {
            case 0:
                // Both kinds inflate the same card layout with attachToRoot false, since
                // RecyclerView attaches item views itself. CertificateCardBinding.bind then maps
                // the card's child views.
                CertificateCardBinding binding = CertificateCardBinding.bind(LayoutInflater.from(viewGroup.getContext()).inflate(2131492914, viewGroup, false));
                return new CertificateViewHolder(binding, (CertificateClickListener) this.listener);
            default:
                CertificateCardBinding binding2 = CertificateCardBinding.bind(LayoutInflater.from(viewGroup.getContext()).inflate(2131492914, viewGroup, false));
                return new CertificateInfoViewHolder(binding2, (ItemClickListener) this.listener);
        }
    }
}
