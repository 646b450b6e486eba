package app.history;

import android.os.BaseBundle;
import f0.u_2;
import o4.a_2;
import p4.g_2;

/**
 * Lazily reads a single string argument from the fragment's bundle; index and fragment type must
 * match or the cast fails.
 */
public final class CertArgumentLookup implements a_2 {
    public final int index;
    public final BaseSigningFragment fragment;

    public CertArgumentLookup(BaseSigningFragment baseSigningFragment, int i) {
        this.index = i;
        this.fragment = baseSigningFragment;
    }

    @Override // o4.a_2
    public final Object d() {
        switch (this.index) {
            // Index 0 reads CERT_PASSWORD; other indices read CERT_PATH. Missing bundle or key
            // yields null.
            case 0:
                ExportV2Fragment exportV2Fragment = (ExportV2Fragment) this.fragment;
                g_2.f(exportV2Fragment, "this$0");
                BaseBundle bundle = ((u_2) exportV2Fragment).f;
                return bundle != null ? bundle.getString("CERT_PASSWORD") : null;
            case 1:
                ImportV1Fragment importV1Fragment = (ImportV1Fragment) this.fragment;
                g_2.f(importV1Fragment, "this$0");
                BaseBundle bundle2 = ((u_2) importV1Fragment).f;
                return bundle2 != null ? bundle2.getString("CERT_PATH") : null;
            default:
                AuthCodeFragment authCodeFragment = (AuthCodeFragment) this.fragment;
                g_2.f(authCodeFragment, "this$0");
                BaseBundle bundle3 = ((u_2) authCodeFragment).f;
                return bundle3 != null ? bundle3.getString("CERT_PATH") : null;
        }
    }
}
