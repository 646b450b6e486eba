/*
 * Presents the leave-information screen with two buttons wired to one click handler. Pressing
 * leave_btn opens CloudMenuActivity and closes the current activity with a fade.
 */
package com.fendetra.android.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.fendetra.android.R
import com.fendetra.android.view.CloudMenuActivity

class CloudLeaveFragment : BasisFragment(), View.OnClickListener {
    override fun onClick(view: View) {
        // main_btn shares this listener but has no matching branch, so its clicks do nothing.
        if (view.id == R.id.leave_btn) {
            val intent = Intent(activity, CloudMenuActivity::class.java)
            startActivity(intent)
            activity!!.finish()
            // overridePendingTransition is called right after finish, so the fade replaces the
            // default exit animation.
            activity!!.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.content_cloud_leave_info, container, false)

        val cancelBtn = rootView.findViewById<Button>(R.id.leave_btn)!!
        val cannelMainBtn = rootView.findViewById<Button>(R.id.main_btn)!!

        cancelBtn.setOnClickListener(this)
        cannelMainBtn.setOnClickListener(this)

        return rootView
    }
}
