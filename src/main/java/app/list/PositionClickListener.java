package app.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row click of the list adapters: hands the row's view and the position captured at bind time to
 * the holder's listener. kind names the holder: 0 device, 1 banner, 2 certificate history,
 * 3 cloud certificate, 4 date, 5 title, 6 user history.
 */
public final class PositionClickListener implements View.OnClickListener {
    public final RecyclerView.ViewHolder holder;
    public final int position;
    public final int kind;

    public PositionClickListener(RecyclerView.ViewHolder holder, int position, int kind) {
        this.holder = holder;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        ItemClickListener listener;
        switch (kind) {
            case 0:
                listener = ((DeviceViewHolder) holder).listener;
                break;
            case 1:
                listener = ((BannerViewHolder) holder).listener;
                break;
            case 2:
                listener = ((HistoryViewHolder) holder).listener;
                break;
            case 3:
                listener = ((CertificateInfoViewHolder) holder).listener;
                break;
            case 4:
                listener = ((DateViewHolder) holder).listener;
                break;
            case 5:
                listener = ((TitleViewHolder) holder).listener;
                break;
            default:
                listener = ((UserHistoryViewHolder) holder).listener;
                break;
        }
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }
}
