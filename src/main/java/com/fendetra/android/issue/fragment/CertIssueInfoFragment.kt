/*
 * Shows a scrollable certificate-issue guide with a single button, and clicking that button swaps
 * this fragment for CertIssueFormFragment inside the activity's fragment_content container. The
 * guide text comes from a string resource when the fragment is attached to an activity, and from
 * an inline fallback otherwise.
 */
package com.fendetra.android.issue.fragment

import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.fendetra.android.R
import com.fendetra.android.view.fragment.BasisFragment

/**
 * onCreateView registers this fragment as the button's only click listener, so onClick runs only
 * for issueInfoButton.
 */
class CertIssueInfoFragment : BasisFragment(), View.OnClickListener {
    private var issueInfoButton: Button? = null
    private var infoView: TextView? = null
    override fun onClick(view: View) {
        val certIssueFormFragment =
            CertIssueFormFragment()
        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state, but the change can be lost if that state is later restored.
        val transaction = activity!!.supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_content, certIssueFormFragment)
        transaction.commitAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.content_cert_issue_info, container, false)
        // These fields keep pointing at the last inflated views, because onDestroyView only calls
        // super and does not clear them.
        infoView = view.findViewById<View>(R.id.issue_info_view) as TextView?
        issueInfoButton = view.findViewById<View>(R.id.issue_info_btn) as Button?
        if (this.isAdded) {
            infoView!!.text =
                activity!!.resources.getString(R.string.label_unisign_issue_certificate_guide_info)
        } else {
            // Fallback guide text when the fragment is not attached
            infoView!!.text = "1. 인증서비스 신청서류 준비\\n" +
                "2. 등록대행기관에 방문접수\\n" +
                "3. 참조번호, 인가코드 부여 받기\\n" +
                "4. 통합인증센터 Application 에서 인증서 발급\\n" +
                "\\n" +
                "예시회사 홈페이지 (www.sample-ca.example) " +
                "에 접속하여 인증서 신청 절차를 수행하시고 " +
                "참조번호/인가코드 획득하신 후, " +
                "[다음] 버튼을 클릭하여 인증서 발급 받으시기 바랍니다."
        }
        // ScrollingMovementMethod makes the TextView scroll its own text when the guide is taller
        // than the view.
        infoView!!.movementMethod = ScrollingMovementMethod()
        // From API 23 the color is read through ContextCompat, and older devices use
        // Resources.getColor(int).
        if (Build.VERSION.SDK_INT >= 23) {
            infoView?.setLinkTextColor(ContextCompat.getColor(activity!!, R.color.menuSelect))
        } else {
            infoView?.setLinkTextColor(activity!!.resources.getColor(R.color.menuSelect))
        }
        issueInfoButton!!.setOnClickListener(this)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
