/*
 * Shows the certification path of the certificate currently selected in CertListMgr, plus a hash
 * of its root CA certificate. onCreateView binds the list, the hash text and the check button, and
 * onResume then calls showCertPath, which depends on those views already being bound. showCertPath
 * builds a list of common names, formats the hash and passes the names to CertPathListViewAdapter.
 * The check button opens an external web page so the user can compare the shown hash by eye.
 */
package com.fendetra.android.view.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendetra.android.R
import com.fendetra.android.core.Cert
import com.fendetra.android.core.CertListMgr
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.util.CertUtil
import com.fendetra.android.view.adapter.CertPathListViewAdapter
import java.util.Locale

class CertPathFragment : BasisFragment(), View.OnClickListener {

    private var certListView: RecyclerView? = null
    private var hashInfoText: TextView? = null
    private var hashCheckButton: Button? = null
    private var certPathNames: ArrayList<String>? = null
    private var cert: Cert? = null
    private val potencyUrl = "https://rootca.kisa.or.kr/kcac/cert/potency.html"

    private fun showCertPath() {

        // Read again on every resume, so coming back to this screen picks up a newly selected
        // certificate.
        cert = CertListMgr.getInstance().curCert

        if (cert == null) {
            val message = resources.getString(R.string.message_unisign_failed_get_cert)
            // With no certificate there is nothing to show, so the dialog's button closes the
            // dialog and leaves the screen through back navigation.
            alertDialogShow(R.string.request_result_result, message, View.OnClickListener {
                closeDialog()
                this@CertPathFragment.activity!!.onBackPressed()
            }, null)
            return
        }
        // Names run from the root first to the user last. Root and CA give root, CA, user; CA
        // alone gives fallback label, CA, user; root alone gives root, user; neither gives
        // fallback label, user.
        certPathNames = ArrayList()

        // get RootCA cert
        val rootCACert: Cert? = cert!!.rootCACert
        if (rootCACert != null) {
            certPathNames!!.add(CertUtil.parseDN(rootCACert.subjectDN, "cn"))
        } else {
            certPathNames!!.add("알 수 없는 인증기관")
        }

        // get CA cert
        val caCert: Cert? = cert!!.caCert

        if (caCert != null) {
            certPathNames!!.add(CertUtil.parseDN(caCert.subjectDN, "cn"))
        } else {
            // The user's name is added here only when both issuers are missing, because the later
            // user-name step needs a root or CA certificate.
            if (rootCACert == null && cert != null) {
                certPathNames!!.add(CertUtil.parseDN(cert!!.subjectDN, "cn"))
            }
        }

        // add current user's certificate
        if (cert != null && (rootCACert != null || caCert != null)) {
            certPathNames!!.add(CertUtil.parseDN(cert!!.subjectDN, "cn"))
        }

        // gen Hash
        if (cert!!.rootCACert != null) {
            try {
                // The hash is upper-cased and split into space-separated groups of four
                // characters; for "ABCDEF12345" the loop gives "ABCD EF12 345", and the short last
                // group comes from substring.
                val strHashCheck = CertToolkitMgr.getInstance().cryptGenerateHASH(cert!!.rootCACert!!.bSignCert).uppercase(Locale.ROOT)
                val stringBuilder = StringBuilder()
                var j = 0
                var k = 4
                while (j < strHashCheck.length) {
                    if (stringBuilder.isNotEmpty()) {
                        stringBuilder.append(" ")
                    }
                    if (k <= strHashCheck.length) {
                        stringBuilder.append(strHashCheck, j, k)
                    } else {
                        stringBuilder.append(strHashCheck.substring(j))
                    }
                    j += 4
                    k += 4
                }
                hashInfoText!!.text = stringBuilder.toString()
            } catch (e: Exception) {
                hashInfoText!!.text = "해쉬값 생성에 실패했습니다"
            }

        } else {
            // Cleared so that a hash from an earlier certificate is not left on screen.
            hashInfoText!!.text = ""
        }

        val certListViewAdapter = CertPathListViewAdapter(this.activity!!, certPathNames!!)
        certListView!!.adapter = certListViewAdapter
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cert_hash_check -> {
                // 해쉬값 실제 루트 CA 해쉬값 비교
                val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(potencyUrl))
                // The page opens in whatever app handles the view intent, and the fade transition
                // applies as this screen is left.
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(webIntent)
                this.activity!!.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.content_cert_cert_path, container, false)
        certListView = rootView.findViewById(R.id.cert_list_view)
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter's content
        // changes.
        certListView!!.setHasFixedSize(true)

        val layoutManager = LinearLayoutManager(this.activity)
        certListView!!.layoutManager = layoutManager
        certListView!!.isSoundEffectsEnabled = true

        hashInfoText = rootView.findViewById(R.id.detail_hash_info)

        hashCheckButton = rootView.findViewById(R.id.cert_hash_check)
        hashCheckButton!!.setOnClickListener(this)

        return rootView
    }

    override fun onResume() {
        super.onResume()
        showCertPath()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    companion object {
        /**
         * Takes no arguments because the fragment reads its certificate from CertListMgr, not from
         * a bundle.
         */
        fun newInstance(): CertPathFragment {
            return CertPathFragment()
        }
    }
}
