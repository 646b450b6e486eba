/*
 * Lazy initializer that reads one string from a signing fragment's arguments bundle, with index
 * choosing both the fragment type and the key.
 */
package app.history;

import android.os.BaseBundle;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class CertArgumentLookup implements Function0 {
    public final int index;
    public final BaseSigningFragment fragment;

    public CertArgumentLookup(BaseSigningFragment baseSigningFragment, int i) {
        this.index = i;
        this.fragment = baseSigningFragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // index must match the fragment's real type or the cast throws ClassCastException. 0 reads
        // CERT_PASSWORD from an ExportV2Fragment, 1 reads CERT_PATH from an ImportV1Fragment, and
        // any other value reads CERT_PATH from an AuthCodeFragment.
        switch (this.index) {
            case 0:
                ExportV2Fragment exportV2Fragment = (ExportV2Fragment) this.fragment;
                Intrinsics.checkNotNullParameter(exportV2Fragment, "this$0");
                BaseBundle bundle = exportV2Fragment.getArguments();
                // Gives null when the fragment has no arguments or the key is absent, and the
                // caller decides whether null is acceptable.
                return bundle != null ? bundle.getString("CERT_PASSWORD") : null;
            case 1:
                ImportV1Fragment importV1Fragment = (ImportV1Fragment) this.fragment;
                Intrinsics.checkNotNullParameter(importV1Fragment, "this$0");
                BaseBundle bundle2 = importV1Fragment.getArguments();
                return bundle2 != null ? bundle2.getString("CERT_PATH") : null;
            default:
                AuthCodeFragment authCodeFragment = (AuthCodeFragment) this.fragment;
                Intrinsics.checkNotNullParameter(authCodeFragment, "this$0");
                BaseBundle bundle3 = authCodeFragment.getArguments();
                return bundle3 != null ? bundle3.getString("CERT_PATH") : null;
        }
    }
}
