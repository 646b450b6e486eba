/*
 * Binds cloud usage records into four text fields per row, reading each record as a map under the
 * keys date, time, status and name. A null list gives zero rows.
 */
package com.fendetra.android.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendetra.android.R

class CloudRecordListViewAdapter(context: Context, private val records: ArrayList<LinkedHashMap<*,*>>?)
    : RecyclerView.Adapter<CloudRecordListViewHolder>() {
    override fun getItemCount(): Int {
        return records?.size ?: 0
    }

    override fun onBindViewHolder(holder: CloudRecordListViewHolder, position: Int) {
        // Each record is cast to a map of String to String. A missing key returns null, which
        // leaves that TextView empty.
        val record = records!![position] as LinkedHashMap<String, String>

        holder.recordDate.text = record["date"]
        holder.recordTime.text = record["time"]

        holder.usedStatus.text = record["status"]
        holder.usedName.text = record["name"]

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CloudRecordListViewHolder {
        return CloudRecordListViewHolder(LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_cloud_record_list, viewGroup, false) as ViewGroup)
    }
}
