/*
 * Shows the user's certificates in a RecyclerView and sends a tap to the next step, chosen by
 * which host activity holds the fragment. onCreateView builds the list and reads the filter
 * arguments. Each onResume runs refreshCertList, which reloads certificates from CertListMgr
 * unless the request code is a FIDO authentication, transaction confirmation or deregistration. It
 * then filters the list and sets the adapter. onItemClick looks up certList by the tapped position
 * and stores that Cert as CertListMgr's current certificate. It then opens a
 * CertPassCheckFragment, calls fidoOperation or starts CertManageTabActivity.
 */
package com.fendetra.android.view.fragment

import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fendetra.android.R
import com.fendetra.android.core.Cert
import com.fendetra.android.core.CertListMgr
import com.fendetra.android.fido.FidoActivity
import com.fendetra.android.util.CertUtil
import com.fendetra.android.util.ObjectUtils
import com.fendetra.android.view.CertManageTabActivity
import com.fendetra.android.view.adapter.CertListViewAdapter
import com.fendetra.android.view.custom.RecyclerViewOnItemClickListener
import com.fendetra.fidota.common.Constants.OperationType

class CertListFragment : BasisFragment(), ViewTreeObserver.OnGlobalLayoutListener,
    RecyclerViewOnItemClickListener.OnItemClickListener {
    private var contentLayout: FrameLayout? = null
    private var certListView: RecyclerView? = null
    private var treeObserver: ViewTreeObserver? = null
    private var messageView: TextView? = null
    /**
     * Starts as an empty list rather than null. After each refresh it holds exactly the items
     * given to the adapter, because onItemClick indexes it by adapter position.
     */
    private var certList: List<Cert>? = ArrayList<Cert>()
    private var certPolicies: MutableList<String>? = null
    /**
     * Stays 0 until setRequestCode is called. Compared against OperationType values both in
     * refreshCertList and in the FidoActivity branch of onItemClick.
     */
    private var requestCode = 0
    private var showFendeTra = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val fragView = inflater.inflate(R.layout.content_cert_list, container, false)
        contentLayout = fragView.findViewById<View>(R.id.cert_content_view) as FrameLayout?
        treeObserver = contentLayout!!.getViewTreeObserver()
        // Registers onGlobalLayout, which removes this listener again once the content and list
        // heights match.
        treeObserver!!.addOnGlobalLayoutListener(this)
        messageView = fragView.findViewById<View>(R.id.tv_cert_msg) as TextView?
        certListView = fragView.findViewById<View>(R.id.cert_list_view) as RecyclerView?
        certListView!!.setHasFixedSize(true)
        // Keeps up to 20 off-screen item views so they can be shown again without rebinding.
        certListView!!.setItemViewCacheSize(20)
        certListView!!.setLayoutManager(LinearLayoutManager(activity))
        certListView!!.setSoundEffectsEnabled(true)
        certListView!!.setNestedScrollingEnabled(false)
        // This fragment is the callback, so taps arrive at onItemClick and long presses at
        // onItemLongClick.
        certListView!!.addOnItemTouchListener(
            RecyclerViewOnItemClickListener(
                (activity)!!,
                certListView!!,
                this
            )
        )
        // certOIDs narrows the list to matching certificate policies. show_fendetra limits it to
        // certificates whose subject organisation is FendeTra. Both are read once per view
        // creation.
        if (!ObjectUtils.isEmpty(getArguments())) {
            certPolicies = getArguments()!!.getStringArrayList("certOIDs")
            showFendeTra = getArguments()!!.getBoolean("show_fendetra")
        }
        return fragView
    }

    override fun onGlobalLayout() {
        // Until the two heights are equal, the listener stays registered and runs on every layout
        // pass. The isAlive check matters because removing a listener through a dead
        // ViewTreeObserver throws IllegalStateException.
        if (contentLayout!!.getHeight() == certListView!!.getHeight() && treeObserver!!.isAlive()) {
            treeObserver!!.removeOnGlobalLayoutListener(this)
        }
    }

    private fun refreshCertList() {
        try {
            // A failure here is only logged. The method goes on and uses whatever getUserCertList
            // returns.
            CertListMgr.getInstance().initCertList()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // For authentication, transaction confirmation and deregistration, certList is not
        // reloaded here; it keeps whatever setCertList supplied. If nothing was supplied, it stays
        // empty.
        if (requestCode != OperationType.REQ_AUTHENTICATION.value()
            && requestCode != OperationType.REQ_TRANSACTION_CONFIRMATION.value()
            && requestCode != OperationType.REQ_DEREGISTRATION.value()
        ) {
            // Copies into a new ArrayList, so the filtering below never changes the manager's
            // list.
            certList = ArrayList<Cert>(CertListMgr.getInstance().getUserCertList())
        }
        // The message is only set when the list is empty. Filtering below can still empty the list
        // without setting any message.
        if (certList == null || certList!!.isEmpty()) {
            if (requestCode == OperationType.REQ_AUTHENTICATION.value()
                || requestCode == OperationType.REQ_TRANSACTION_CONFIRMATION.value()
                || requestCode == OperationType.REQ_DEREGISTRATION.value()
            ) {
                messageView?.text =
                    resources.getString(R.string.message_fido_not_registered_cert)
            } else {
                messageView?.text =
                    resources.getString(R.string.message_unisign_failed_get_cert)
            }
        }
        if (certPolicies != null && !certPolicies!!.isEmpty()) { // 전달받은 OID 정책에 해당하는 인증서만 출력한다.
            val filetered: MutableList<Cert> = ArrayList<Cert>()
            // A certificate is added once for each entry in certPolicies that matches its policy.
            // With certOIDs [A, A] and one certificate of policy A, the list shows two rows.
            for (i in certList!!.indices) {
                for (j in certPolicies!!.indices) {
                    if (certList!!.get(i).getCertPolicy() == certPolicies!!.get(j)) {
                        // With show_fendetra set, both the parsed "o" value must equal
                        // "FendeTra" and some comma-separated part of the subject DN must contain
                        // "o=FendeTra". Either check alone is not enough.
                        if (showFendeTra == true) {
                            val cn: String? =
                                CertUtil.parseDN(certList!!.get(i).getSubjectDN(), "o")
                            var isFendeTra = false
                            // The substring test is case- and space-sensitive. A subject part
                            // "O=FendeTra" or "o = FendeTra" leaves isFendeTra false.
                            for (st in certList!!.get(i).getSubjectDN().split(",")) {
                                if (st.contains("o=FendeTra")) {
                                    isFendeTra = true
                                }
                            }
                            if (cn == "FendeTra" && isFendeTra == true) filetered.add(
                                certList!!.get(
                                    i
                                )
                            )
                        } else {
                            filetered.add(certList!!.get(i))
                        }
                    }
                }
            }
            // Replacing certList keeps click positions in step with the rows the adapter shows.
            certList = filetered
            certListView!!.setAdapter(CertListViewAdapter(certList))
        } else {
            var filetered: MutableList<Cert> = ArrayList<Cert>()
            // With no policy filter, the same two-part FendeTra test is applied to every
            // certificate.
            if (showFendeTra == true) {
                for (i in certList!!.indices) {
                    val cn: String? = CertUtil.parseDN(certList!!.get(i).getSubjectDN(), "o")
                    var isFendeTra = false
                    for (str in certList!!.get(i).getSubjectDN().split(",")) {
                        if (str.contains("o=FendeTra")) {
                            isFendeTra = true
                        }
                    }
                    if (cn == "FendeTra" && isFendeTra == true) filetered.add(certList!!.get(i))
                }
                certList = filetered
            } else {
                // No filtering is needed here, so the adapter receives certList itself.
                filetered = certList as ArrayList<Cert>
            }
            certListView!!.setAdapter(CertListViewAdapter(filetered))
        }
    }

    override fun onItemClick(v: View, position: Int) {
        // All fragment replacements below target R.id.fragment_content, so the host layout must
        // have that container.
        val fm = getActivity()!!.getSupportFragmentManager()
        val ft = fm.beginTransaction()
        var tempCert: Cert? = null
        // If position is out of range, tempCert stays null and the current certificate is left
        // unchanged. Any branch that then uses tempCert!! throws a NullPointerException.
        if (certList != null && certList!!.size > position) {
            tempCert = certList!!.get(position)
            CertListMgr.getInstance().setCurCert(tempCert)
        }
        // Routing depends on the host's fully qualified class-name string. A host whose name
        // matches no case makes the tap do nothing.
        val className = getActivity()!!.javaClass.getCanonicalName()
        if (className != null) {
            when (className) {
                "com.fendetra.android.issue.CertRenewalActivity" -> {
                    val passCheckFragment = CertPassCheckFragment()
                    ft.replace(
                        R.id.fragment_content,
                        passCheckFragment.getNewInstance(tempCert!!)
                    )
                    // Thanks to the back-stack entry, pressing back returns to this list, and
                    // onResume then refreshes it again.
                    ft.addToBackStack(CertListFragment::class.java.toString())
                    // Allowing state loss avoids an exception when committing after the activity
                    // has saved its state, but the transaction may be dropped if the activity is
                    // later restored.
                    ft.commitAllowingStateLoss()
                }

                "com.fendetra.android.issue.CertDisissueActivity" -> {
                    val passCheckFragment = CertPassCheckFragment()
                    ft.replace(
                        R.id.fragment_content,
                        passCheckFragment.getNewInstance(tempCert!!)
                    )
                    ft.addToBackStack(CertListFragment::class.java.toString())
                    ft.commitAllowingStateLoss()
                }

                "com.fendetra.android.move.CertPhoneToActivity" -> {
                    val passCheckFragment = CertPassCheckFragment()
                    ft.replace(
                        R.id.fragment_content,
                        passCheckFragment.getNewInstance(tempCert!!)
                    )
                    ft.addToBackStack(CertListFragment::class.java.toString())
                    ft.commitAllowingStateLoss()
                }

                "com.fendetra.android.move.CertPcToActivity" -> {
                    val passCheckFragment = CertPassCheckFragment()
                    ft.replace(
                        R.id.fragment_content,
                        passCheckFragment.getNewInstance(tempCert!!)
                    )
                    ft.addToBackStack(CertListFragment::class.java.toString())
                    ft.commitAllowingStateLoss()
                }

                "com.fendetra.android.vidr.VIDRCertActivity" -> {
                    val passCheckFragment = CertPassCheckFragment()
                    ft.replace(
                        R.id.fragment_content,
                        passCheckFragment.getNewInstance(tempCert!!)
                    )
                    ft.addToBackStack(CertListFragment::class.java.toString())
                    ft.commitAllowingStateLoss()
                }

                "com.fendetra.android.fido.FidoActivity" -> if (requestCode == OperationType.REQ_REGISTRATION.value()) {
                    val passCheckFragment = CertPassCheckFragment()
                    ft.replace(
                        R.id.fragment_content,
                        passCheckFragment.getNewInstance(tempCert!!)
                    )
                    ft.addToBackStack(CertListFragment::class.java.toString())
                    ft.commitAllowingStateLoss()
                } else {
                    (getActivity() as FidoActivity).fidoOperation()
                }

                "com.fendetra.android.view.CertManageActivity" -> {
                    // This branch opens an activity instead of running a fragment transaction, so
                    // ft is left uncommitted. The tapped position goes along under the "position"
                    // key.
                    val intent = Intent(activity, CertManageTabActivity::class.java)
                    // FLAG_ACTIVITY_NEW_TASK lets the activity start even outside an existing
                    // task.
                    intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("position", position)
                    startActivity(intent)
                    // Replaces the default transition with a fade for this launch.
                    getActivity()!!.overridePendingTransition(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                    )
                }

                "com.fendetra.android.esign.ESign1CertList" -> {
                    val passCheckFragment = CertPassCheckFragment()
                    ft.replace(
                        R.id.fragment_content,
                        passCheckFragment.getNewInstance(tempCert!!)
                    )
                    ft.addToBackStack(CertListFragment::class.java.toString())
                    ft.commitAllowingStateLoss()
                }
            }
        }

    }

    /**
     * Long presses are ignored.
     */
    override fun onItemLongClick(v: View?, position: Int) {}
    override fun onResume() {
        super.onResume()
        // Refreshes on every resume, including a return from a back-stack fragment, so the list
        // reflects changes made on other screens.
        refreshCertList()
    }

    /**
     * For the three FIDO request codes, this list is shown as given, filters aside. For any other
     * code, the next refresh overwrites it with CertListMgr's list. Since both setters are only
     * read in onResume, call them before the fragment resumes.
     */
    fun setCertList(certList: List<Cert>) {
        this.certList = certList
    }

    fun setRequestCode(code: Int) {
        this.requestCode = code
    }

    override fun onDestroyView() {
        // Only calls super. The view fields keep their old references until the next onCreateView
        // reassigns them.
        super.onDestroyView()
    }
}
