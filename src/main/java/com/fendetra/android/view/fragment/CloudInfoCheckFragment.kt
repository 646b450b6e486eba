/*
 * Asks for the current password and, once the field is non-empty, moves to the next step of
 * whichever flow hosts it: leaving or changing details. The destination is chosen from the hosting
 * activity's class name, so one fragment serves both activities. onCreateView binds the password
 * field, and validatePassword reads it on each save click.
 */
package com.fendetra.android.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.fendetra.android.R

class CloudInfoCheckFragment : BasisFragment(), View.OnClickListener {
    private var passwordView: TextView? = null

    /**
     * Returns true to mean rejected. Only an empty field fails; focus then moves to it and a short
     * toast shows the message.
     */
    private fun validatePassword(): Boolean {
        var cancel = false
        var errorMessage = ""
        var focusView: View? = null
        if (passwordView!!.text.toString() == "") {
            errorMessage = "비밀번호를 입력해주세요."
            focusView = passwordView
            cancel = true
        }
        if (cancel) {
            focusView?.requestFocus()
            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show()
        }
        return cancel
    }

    override fun onClick(view: View) {
        val viewId = view.id
        when (viewId) {
            R.id.save_btn -> if (!validatePassword()) {
                val fragmentManager = activity!!.supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                // Matching uses fully qualified class names. Under any other hosting activity
                // neither branch matches, and the transaction is begun but never committed.
                when (activity!!.javaClass.canonicalName) {
                    "com.fendetra.android.view.CloudLeaveActivity" -> {
                        transaction.replace(R.id.fragment_content, CloudLeaveFragment())
                        transaction.commitAllowingStateLoss()
                    }
                    "com.fendetra.android.view.CloudChangeActivity" -> {
                        transaction.replace(R.id.fragment_content, CloudChangeFormFragment())
                        transaction.commitAllowingStateLoss()
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.content_cloud_leave, container, false)

        val cloudIdView = rootView.findViewById<TextView>(R.id.cloud_id)
        passwordView = rootView.findViewById(R.id.cloud_pass)

        val nextButton = rootView.findViewById<Button>(R.id.save_btn)!!
        nextButton.setOnClickListener(this)

        return rootView
    }
}
