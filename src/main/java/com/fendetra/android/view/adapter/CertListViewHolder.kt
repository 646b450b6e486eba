/*
 * Holds the five views of one certificate row. They are looked up once when the holder is created,
 * so each bind only sets text and images. A layout that lacks any of these ids makes construction
 * throw.
 */
package com.fendetra.android.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendetra.android.R

class CertListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var certStatusView: ImageView
    var certUseView: TextView
    var certNameView: TextView
    var certIssueView: TextView
    var certDateView: TextView

    init {
        certStatusView = itemView.findViewById(R.id.cert_status_image)!!
        certUseView = itemView.findViewById(R.id.cert_use)!!
        certNameView = itemView.findViewById(R.id.cert_name)!!
        certIssueView = itemView.findViewById(R.id.cert_issue)!!
        certDateView = itemView.findViewById(R.id.cert_date)!!
    }
}
