/*
 * Shows a certificate path as a list of path strings, each turned into CertListData for its name
 * and numeric status. Rows after the first show a path image that is indented one step further for
 * each level. The status picks one of four icons.
 */
package com.fendetra.android.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendetra.android.R
import com.fendetra.android.view.data.CertListData
import kotlin.math.roundToLong

class CertPathListViewAdapter(private val context: Context, private val paths: ArrayList<String>?) :
    RecyclerView.Adapter<CertPathListViewHolder>() {
    override fun getItemCount(): Int {
        return paths?.size ?: 0
    }

    override fun onBindViewHolder(holder: CertPathListViewHolder, position: Int) {
        val certData = CertListData(paths!![position])
        // Row 0 keeps the layout's default path image and padding, and row 1 shows the image with
        // no indent.
        if (position > 0) {
            // 경로 깊이에 따라 들여쓰기
            ((position - 1) * 37f * context.resources.displayMetrics.density)
                .roundToLong()
                .let {
                    // The indent is (position - 1) * 37 dp converted to pixels. At position 3 on a
                    // screen with density 2.0 that is 2 * 37 * 2 = 148 px of left padding.
                    holder.certPathView.visibility = View.VISIBLE
                    holder.certPathView.setPadding(it.toInt(), 0, 0, 0)
                }
        }

        // Statuses 1, 2 and 3 each have their own icon; any other value shows the normal icon.
        when (certData.certStatus) {
            3 -> {
                holder.certStatusView.setImageResource(R.drawable.cert_nok_img)
            }

            1 -> {
                holder.certStatusView.setImageResource(R.drawable.cert_ok_img)
            }

            2 -> {
                holder.certStatusView.setImageResource(R.drawable.cert_nearly_img)
            }

            else -> {
                holder.certStatusView.setImageResource(R.drawable.cert_normal_img)
            }
        }

        holder.certOrganizationView.text = certData.certName
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CertPathListViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_path_list, viewGroup, false) as ViewGroup
        return CertPathListViewHolder(view)
    }
}
