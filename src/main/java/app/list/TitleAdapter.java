/*
 * Lists titles in a RecyclerView, each with an optional second line, and can report row clicks.
 * onCreateViewHolder inflates a row layout, checks its two text views and builds a TitleViewHolder
 * that holds the adapter's listener. onBindViewHolder reads the title and, when contents is
 * present, the content at the same index, hiding the second line when that content is null.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import java.util.List;

public final class TitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Sets the row count. When contents is not null, it is read at the same positions.
     */
    public final List<String> titles;

    // Optional second line per title; may be null
    public final List<String> contents;

    public final ItemClickListener listener;

    /**
     * Raw lists are accepted. If contents is given, it must be at least as long as titles or
     * binding throws IndexOutOfBoundsException.
     */
    public TitleAdapter(List titles, List contents, ItemClickListener listener) {
        this.titles = titles;
        this.contents = contents;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        // Only titles decides the count, so an empty titles list shows no rows whatever contents
        // holds.
        return this.titles.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
        String title = this.titles.get(position);
        List<String> list = this.contents;
        // Content is null either when the whole contents list is null or when its element at this
        // position is null. Both cases hide the second line.
        String content = list != null ? list.get(position) : null;
        TitleRowBinding binding = titleViewHolder.binding;
        TextView textView = (TextView) binding.titleText;
        textView.setText(title);
        TextView textView2 = (TextView) binding.contentText;
        // Visibility 8 is View.GONE, which removes the line from layout so the row shrinks.
        // Visibility 0, View.VISIBLE, is needed to show it again on a recycled row hidden by an
        // earlier bind.
        if (content == null) {
            textView2.setVisibility(8);
        } else {
            textView2.setVisibility(0);
            textView2.setText(content);
        }
        int adapterPosition = titleViewHolder.getAdapterPosition();
        // With a null listener no click handler is ever attached. Otherwise rows with a current
        // position get code 5.
        if (titleViewHolder.listener != null && adapterPosition != -1) {
            titleViewHolder.itemView.setOnClickListener(new PositionClickListener(titleViewHolder, adapterPosition, 5));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(2131492917, viewGroup, false);
        // missingId follows the lookup in progress. If the first view exists but the second does
        // not, the exception names 2131296868. The root must be a LinearLayout, or the cast
        // throws.
        int missingId = 2131296453;
        TextView textView = (TextView) itemView.findViewById(2131296453);
        if (textView != null) {
            missingId = 2131296868;
            TextView textView2 = (TextView) itemView.findViewById(2131296868);
            if (textView2 != null) {
                return new TitleViewHolder(new TitleRowBinding((LinearLayout) itemView, textView, textView2), this.listener);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(itemView.getResources().getResourceName(missingId)));
    }
}
