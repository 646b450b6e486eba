/*
 * Shows a list of title/content rows, each built from the first entry of a map, and highlights the
 * one row the user last tapped. onBindViewHolder fills the texts and sets the tap handler. A tap
 * stores its position in selectedPosition, reports it to the ItemClick given through setItemClick,
 * and rebinds every row, so each holder's updateView recolours itself against that shared
 * position. The divider above the rows is shown only on the first row.
 */
package com.fendetra.android.view.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendetra.android.R

class CertDetailListViewAdapter(private val items: ArrayList<LinkedHashMap<String, String>>) :
    RecyclerView.Adapter<CertDetailListViewAdapter.CertDetailListViewHolder>() {

    /**
     * -1 matches no adapter position, so no row is highlighted until the first tap.
     */
    private var selectedPosition = -1

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: CertDetailListViewHolder, @SuppressLint("RecyclerView") position: Int) {

        val detail = items[position]
        if (position == 0) {
            holder.topLineView.visibility = View.VISIBLE
        } else {
            holder.topLineView.visibility = View.GONE
        }

        // Only the first entry of each map is used: its key becomes the title and its value the
        // content. An empty map makes this index throw.
        val key = detail.keys.toTypedArray()[0]
        val value = detail[key]

        holder.detailTitle.text = key
        holder.detailContent.text = value
        holder.itemView.setOnClickListener {

            // With no listener set, taps neither report the position nor change the highlight.
            if (itemClick != null) {

                selectedPosition = position
                itemClick!!.onClick(it, position)

                holder.updateView()
                // Rebinding every row removes the highlight from the row selected before, because
                // its updateView now sees a different position.
                notifyDataSetChanged()
            }

        }
        holder.updateView()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CertDetailListViewHolder {

        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_detail_list, viewGroup, false) as ViewGroup

        return CertDetailListViewHolder(view)
    }

    inner class CertDetailListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var topLineView: View = itemView.findViewById(R.id.top_line)!!
        var detailTitle: TextView = itemView.findViewById(R.id.detail_title)!!
        var detailContent: TextView = itemView.findViewById(R.id.detail_content)!!

        fun updateView() {

            // Only the row whose current position equals selectedPosition gets the highlight
            // colour. Every other row is reset to white, which matters because holders are
            // recycled.
            if (adapterPosition == selectedPosition) {
                itemView.isSelected = true
                itemView.setBackgroundColor(itemView.resources.getColor(R.color.detailBackgroud))
            } else {
                itemView.isSelected = false
                itemView.setBackgroundColor(Color.WHITE)
            }

        }
    }

    interface ItemClick {
        fun onClick(view: View, position: Int)
    }

    private var itemClick: ItemClick? = null

    fun setItemClick(itemClick: ItemClick) {
        this.itemClick = itemClick
    }
}
