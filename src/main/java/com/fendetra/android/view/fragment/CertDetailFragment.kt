/*
 * Shows the current certificate's fields as a list of label and value rows, and shows the full
 * value of a tapped row in a scrolling text view. onCreateView prepares the RecyclerView and the
 * detail view. onResume then reads the current certificate from CertListMgr and builds one
 * single-entry map per field, in a fixed order. That list goes to the adapter, with this fragment
 * as its click listener. onClick indexes back into the same list, so it depends on
 * populateCertInfo having run first.
 */
package com.fendetra.android.view.fragment

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendetra.android.R
import com.fendetra.android.core.Cert
import com.fendetra.android.core.CertListMgr
import com.fendetra.android.util.CertUtil
import com.fendetra.android.view.adapter.CertDetailListViewAdapter
import com.fendetra.android.view.adapter.CertDetailListViewAdapter.ItemClick

class CertDetailFragment : com.fendetra.android.view.fragment.BasisFragment(), ItemClick {
    private var cert: Cert? = null

    /**
     * Must equal the number of when branches (0 to 14); a larger count would add empty maps, which
     * onClick cannot read.
     */
    private val infoCount = 15
    private var recordListView: RecyclerView? = null

    /**
     * Each row holds exactly one entry mapping a label to its value.
     */
    private var certInfoList: ArrayList<LinkedHashMap<String, String>>? = null
    private var hashInfoView: TextView? = null

    private fun populateCertInfo() {
        cert = CertListMgr.getInstance().curCert

        // Without a current certificate, nothing is built; closing the dialog also leaves the
        // screen.
        if (cert == null) {
            val msg = resources.getString(R.string.message_unisign_failed_get_cert)
            alertDialogShow(
                    R.string.request_result_result,
                    msg,
                    View.OnClickListener { closeDialog()
                        activity!!.onBackPressed()
                    },
                    null
            )
            return
        }

        certInfoList = ArrayList()
        // The index picks the field, so list position i is field i; for example, position 3 holds
        // the issuer DN.
        for (i in 0 until infoCount) {
            val certInfoMap = LinkedHashMap<String, String>()

            when (i) {
                0 -> certInfoMap.put("버전", cert!!.version)
                1 -> certInfoMap.put("일련번호", cert!!.serial)
                2 -> certInfoMap.put("서명 알고리즘", cert!!.signatureAlgorithm)
                3 -> certInfoMap.put("발급자", cert!!.issuerDN)
                4 -> certInfoMap.put("유효기간(시작)", cert!!.certValidityNotBefore)
                5 -> certInfoMap.put("유효기간(끝)", cert!!.certValidityNotAfter)
                6 -> certInfoMap.put("주체", cert!!.subjectDN)
                7 -> certInfoMap.put("공개키", cert!!.publicKeyAlgorithm)
                8 -> certInfoMap.put("주체대체이름", cert!!.subjectAltName)
                9 -> certInfoMap.put("기관키 식별자", cert!!.authorityKeyIdentifier)
                10 -> certInfoMap.put("주체키 식별자", cert!!.subjectKeyIdentifier)
                11 -> {
                    val ku = cert!!.keyUsage // 키 사용
                    // Key usage is turned into text by CertUtil rather than shown as the raw
                    // value.
                    certInfoMap.put("키 사용", CertUtil.getKeyUsageString(ku))
                }
                12 -> certInfoMap.put("인증서 정책", cert!!.certPolicy)
                13 -> certInfoMap.put("기관 정보 접근", cert!!.ocspAddress)
                14 -> certInfoMap.put("CRL 배포지점", cert!!.getCRLDP())
            }
            certInfoList!!.add(certInfoMap)
        }

        val adapter = CertDetailListViewAdapter(certInfoList!!)
        adapter.setItemClick(this)
        recordListView!!.adapter = adapter

        recordListView!!.isActivated = true
    }

    /**
     * For example, tapping position 1 shows the serial, the value of that row's only entry, not
     * its label.
     */
    override fun onClick(view: View, position: Int) {
        val certDetailInfo = certInfoList!![position]
        val key = certDetailInfo.keys.toTypedArray()
        hashInfoView!!.text = certDetailInfo.get(key.get(0))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.content_cert_detail_info, container, false)

        // Views are kept in fields because populateCertInfo and onClick run later.
        recordListView = view.findViewById(R.id.record_list_view)
        recordListView!!.setHasFixedSize(true)
        recordListView!!.layoutManager = LinearLayoutManager(activity)
        recordListView!!.isSoundEffectsEnabled = true

        hashInfoView = view.findViewById(R.id.detail_hash_info)
        hashInfoView?.movementMethod = ScrollingMovementMethod()

        return view
    }


    /**
     * The list and the adapter are rebuilt from the current certificate each time the fragment
     * resumes.
     */
    override fun onResume() {
        super.onResume()

        populateCertInfo()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Takes no arguments; the certificate shown comes from CertListMgr.
         */
        fun newInstance(): CertDetailFragment {
            return CertDetailFragment()
        }
    }

}
