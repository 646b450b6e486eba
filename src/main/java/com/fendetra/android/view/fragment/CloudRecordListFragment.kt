/*
 * Fills a RecyclerView with record rows through CloudRecordListViewAdapter. onCreateView sets the
 * list up with a vertical linear layout. Every onResume builds a fresh record list and installs a
 * new adapter, so the rows are rebuilt each time the screen comes back.
 */
package com.fendetra.android.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fendetra.android.R
import com.fendetra.android.view.adapter.CloudRecordListViewAdapter

class CloudRecordListFragment : BasisFragment() {
    private var recordListView: RecyclerView? = null

    private fun loadRecords() {
        val records = ArrayList<LinkedHashMap<*, *>>()

        // 0..5 is inclusive, giving six entries that all carry the same date, time, status and
        // name values.
        for (idx in 0..5) {
            val record = LinkedHashMap<String, String>()
            record["date"] = "2017.02.09"
            record["time"] = "00:00:00"
            record["status"] = "공동인증서 이용"
            record["name"] = "예시상사"

            records.add(record)
        }

        val listViewAdapter = CloudRecordListViewAdapter(activity!!, records)
        recordListView!!.adapter = listViewAdapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.content_record_list, container, false)

        recordListView = v.findViewById(R.id.record_list_view)
        // setHasFixedSize tells RecyclerView that adapter content changes will not change its own
        // size, so it can skip a full relayout.
        recordListView!!.setHasFixedSize(true)
        recordListView!!.layoutManager = LinearLayoutManager(activity)
        recordListView!!.isSoundEffectsEnabled = true
        return v
    }

    override fun onResume() {
        super.onResume()

        loadRecords()
    }
}
