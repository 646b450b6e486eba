/*
 * Shows a completion screen whose click handler ignores the two insurance items and sends any
 * other clicked view to the registration form.
 */
package com.fendetra.android.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.fendetra.android.R

class CloudCompleteFragment : BasisFragment(), View.OnClickListener {
    override fun onClick(view: View) {
        when (view.id) {
            R.id.insurance_linear_first, R.id.insurance_linear_second -> {
                // insurance items: no action
            }
            else -> {
                // Replaces whatever occupies fragment_content without adding to the back stack, so
                // Back does not return to this completion screen.
                val fragmentManager = activity!!.supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.fragment_content, CloudRegisterFormFragment())
                transaction.commitAllowingStateLoss()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.content_cloud_complete, container, false)
    }
}
