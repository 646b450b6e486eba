/*
 * Shows the intro screen for cloud registration. Any click passed to onClick replaces the
 * fragment_content container with CloudRegisterFormFragment. onCreateView only inflates the layout
 * and does not register this fragment as a listener on any view.
 */
package com.fendetra.android.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.fendetra.android.R

class CloudRegisterFragment : BasisFragment(), View.OnClickListener {

    override fun onClick(view: View) {
        val fragmentManager = activity!!.supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragment_content, CloudRegisterFormFragment())
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.content_cloud_register, container, false)
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
