/*
 * Binds a list of Cert objects into certificate rows. Each Cert is wrapped in CertListData, which
 * supplies the usage, name, issuer and date texts and a numeric status that picks the status icon.
 * A null list counts as zero rows, so binding is never called for it, and the non-null assertions
 * below are reached only with a non-empty list.
 */
package com.fendetra.android.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendetra.android.R
import com.fendetra.android.core.Cert
import com.fendetra.android.view.data.CertListData

class CertListViewAdapter(private val certList: List<Cert>?) : RecyclerView.Adapter<CertListViewHolder>() {
    override fun getItemCount(): Int {
        return certList?.size ?: 0
    }

    override fun onBindViewHolder(holder: CertListViewHolder, position: Int) {
        val data =  if (certList!!.isNotEmpty()) CertListData(certList[position]) else null
        holder.certUseView.text = data!!.certUse
        holder.certNameView.text = data.certName
        holder.certIssueView.text = data.certIssue
        holder.certDateView.text = data.certDate

        // Statuses 3 and 2 have their own icons. Any other value, including 1, shows the normal
        // icon, while the path list has a separate icon for 1.
        when (data.certStatus) {
            3 -> {
                holder.certStatusView.setImageResource(R.drawable.cert_nok_img)
            }
            2 -> {
                holder.certStatusView.setImageResource(R.drawable.cert_nearly_img)
            }
            else -> {
                holder.certStatusView.setImageResource(R.drawable.cert_normal_img)
            }
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CertListViewHolder {
        return CertListViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_cert_list, parent, false)
        )
    }
}
