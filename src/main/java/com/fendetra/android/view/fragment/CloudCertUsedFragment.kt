/*
 * Shows a certificate screen with two buttons and keeps no state of its own. Register replaces the
 * content of the host activity's fragment_content container with CertListFragment, staying in the
 * same activity. Cancel starts CloudMenuActivity and finishes the current activity with a fade.
 */
package com.fendetra.android.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.fendetra.android.R
import com.fendetra.android.view.CloudMenuActivity

class CloudCertUsedFragment : BasisFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Only the register and cancel buttons are wired; onClick below tells them apart by view
        // id.
        val v = inflater.inflate(R.layout.content_cloud_cert_used, container, false)

        val cloud_used_title = v.findViewById<View>(R.id.cloud_used_title) as TextView
        val cert_user = v.findViewById<View>(R.id.cert_user) as TextView
        val cert_type = v.findViewById<View>(R.id.cert_type) as TextView
        val cert_version = v.findViewById<View>(R.id.cert_version) as TextView
        val cert_no = v.findViewById<View>(R.id.cert_no) as TextView
        val cert_agency = v.findViewById<View>(R.id.cert_agency) as TextView
        val cert_issue_date = v.findViewById<View>(R.id.cert_issue_date) as TextView

        val cert_expiration_date = v.findViewById<View>(R.id.cert_expiration_date) as TextView
        val cert_algorithm = v.findViewById<View>(R.id.cert_algorithm) as TextView
        val cert_issuer = v.findViewById<View>(R.id.cert_issuer) as TextView
        val cert_dn = v.findViewById<View>(R.id.cert_dn) as TextView
        val cert_validity = v.findViewById<View>(R.id.cert_validity) as TextView
        val register = v.findViewById<View>(R.id.register_btn) as Button
        val cancel = v.findViewById<View>(R.id.cancel_btn) as Button

        register.setOnClickListener(this)
        cancel.setOnClickListener(this)
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            R.id.register_btn -> {
                val fragmentManager = activity!!.supportFragmentManager
                // commitAllowingStateLoss lets the replace go through even after the activity's
                // state has been saved, where commit would throw, but the change may be lost if
                // that state is later restored.
                val fragmentTransaction = fragmentManager.beginTransaction()
                val fragment1 = CertListFragment()
                // Replacing assumes the host layout has a container with id fragment_content.
                fragmentTransaction.replace(R.id.fragment_content, fragment1)
                fragmentTransaction.commitAllowingStateLoss()
            }
            R.id.cancel_btn -> {
                // No intent flags are set, so a new CloudMenuActivity is started, and finishing
                // the host keeps Back from returning to this screen.
                val intent1 = Intent(getActivity(), CloudMenuActivity::class.java)

                startActivity(intent1)
                activity!!.finish()
                activity!!.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out)
            }
        }
    }
}
