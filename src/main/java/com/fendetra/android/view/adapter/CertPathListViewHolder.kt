/*
 * Holds the path image, status icon and organisation name of one certificate-path row. The name is
 * found under the cert_issue id, and a missing id makes construction throw.
 */
package com.fendetra.android.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendetra.android.R

class CertPathListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var certPathView: ImageView = itemView.findViewById(R.id.cert_path_image)!!
    var certStatusView: ImageView = itemView.findViewById(R.id.cert_status_image)!!
    var certOrganizationView: TextView = itemView.findViewById(R.id.cert_issue)!!
}
