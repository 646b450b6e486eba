package com.fendetra.android.view.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendetra.android.R

/**
 * One row of CloudRecordListViewAdapter (item_cloud_record_list): the record's date, time, use and
 * user.
 */
class CloudRecordListViewHolder(itemView: ViewGroup) : RecyclerView.ViewHolder(itemView) {
    var recordDate: TextView = itemView.findViewById(R.id.record_date)!!
    var recordTime: TextView = itemView.findViewById(R.id.record_time)!!
    var usedStatus: TextView = itemView.findViewById(R.id.used_status)!!
    var usedName: TextView = itemView.findViewById(R.id.used_name)!!
}
