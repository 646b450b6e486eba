package app.history;

import androidx.lifecycle.Z_2;
import androidx.lifecycle.c0_2;
import androidx.lifecycle.k_2;

import c4.d_2;
import com.fendetra.ccia.ui.fragment.BannerFragment;
import com.fendetra.ccia.ui.fragment.HomeFragment;
import com.fendetra.ccia.ui.fragment.SignCloudFragment;
import f0.u_2;
import o4.a_2;
import p4.h;

/**
 * Lazy provider shared by several fragments; index picks which fragment type owner is cast to, so
 * index and owner must be passed as a matching pair or the cast fails at call time.
 */
public final class ViewModelStoreLookup extends h implements a_2 {
    public final int index;
    public final u_2 owner;
    public final Object ownerLazy;

    /**
     * The same lazy owner given to ViewModelFactoryLookup instances must be passed here, so every
     * lookup for one view model resolves against one owner.
     */
    public ViewModelStoreLookup(u_2 fragment, d_2 lazyOwner, int i) {
        super(0);
        this.index = i;
        this.owner = fragment;
        this.ownerLazy = lazyOwner;
    }

    @Override // o4.a_2
    public final Object d() {
        Z_2 factory;
        // Index values map to fragments: 2 is ExportV1Fragment, 3 ExportV2Fragment and 5
        // ImportV1Fragment, matching their constructors; any index above 9 falls to the default
        // branch.
        switch (this.index) {
            case 0:
                // Reading the lazy value here forces the owner to be resolved, so this must not
                // run before the fragment can supply it.
                c0_2 storeOwner = (c0_2) ((d_2) this.ownerLazy).getValue();
                k_2 factoryOwner = storeOwner instanceof k_2 ? (k_2) storeOwner : null;
                if (factoryOwner != null && (factory = factoryOwner.h()) != null) {
                    return factory;
                }
                // The cast throws ClassCastException if owner is not an AutoConnectFragment, so
                // index 0 must only be paired with that type.
                factory = ((AutoConnectFragment) this.owner).h();
                return factory;
            case 1:
                c0_2 storeOwner2 = (c0_2) ((d_2) this.ownerLazy).getValue();
                k_2 factoryOwner2 = storeOwner2 instanceof k_2 ? (k_2) storeOwner2 : null;
                if (factoryOwner2 != null && (factory = factoryOwner2.h()) != null) {
                    return factory;
                }
                factory = ((BannerFragment) this.owner).h();
                return factory;
            case 2:
                c0_2 storeOwner3 = (c0_2) ((d_2) this.ownerLazy).getValue();
                k_2 factoryOwner3 = storeOwner3 instanceof k_2 ? (k_2) storeOwner3 : null;
                if (factoryOwner3 != null && (factory = factoryOwner3.h()) != null) {
                    return factory;
                }
                factory = ((ExportV1Fragment) this.owner).h();
                return factory;
            case 3:
                c0_2 storeOwner4 = (c0_2) ((d_2) this.ownerLazy).getValue();
                k_2 factoryOwner4 = storeOwner4 instanceof k_2 ? (k_2) storeOwner4 : null;
                if (factoryOwner4 != null && (factory = factoryOwner4.h()) != null) {
                    return factory;
                }
                factory = ((ExportV2Fragment) this.owner).h();
                return factory;
            case 4:
                c0_2 storeOwner5 = (c0_2) ((d_2) this.ownerLazy).getValue();
                k_2 factoryOwner5 = storeOwner5 instanceof k_2 ? (k_2) storeOwner5 : null;
                if (factoryOwner5 != null && (factory = factoryOwner5.h()) != null) {
                    return factory;
                }
                factory = ((CertificateHistoryFragment) this.owner).h();
                return factory;
            case 5:
                c0_2 storeOwner6 = (c0_2) ((d_2) this.ownerLazy).getValue();
                k_2 factoryOwner6 = storeOwner6 instanceof k_2 ? (k_2) storeOwner6 : null;
                if (factoryOwner6 != null && (factory = factoryOwner6.h()) != null) {
                    return factory;
                }
                factory = ((ImportV1Fragment) this.owner).h();
                return factory;
            case 6:
                c0_2 storeOwner7 = (c0_2) ((d_2) this.ownerLazy).getValue();
                k_2 factoryOwner7 = storeOwner7 instanceof k_2 ? (k_2) storeOwner7 : null;
                if (factoryOwner7 != null && (factory = factoryOwner7.h()) != null) {
                    return factory;
                }
                factory = ((AuthCodeFragment) this.owner).h();
                return factory;
            case 7:
                c0_2 storeOwner8 = (c0_2) ((d_2) this.ownerLazy).getValue();
                k_2 factoryOwner8 = storeOwner8 instanceof k_2 ? (k_2) storeOwner8 : null;
                if (factoryOwner8 != null && (factory = factoryOwner8.h()) != null) {
                    return factory;
                }
                factory = ((ConnectHistoryFragment) this.owner).h();
                return factory;
            case 8:
                c0_2 storeOwner9 = (c0_2) ((d_2) this.ownerLazy).getValue();
                k_2 factoryOwner9 = storeOwner9 instanceof k_2 ? (k_2) storeOwner9 : null;
                if (factoryOwner9 != null && (factory = factoryOwner9.h()) != null) {
                    return factory;
                }
                factory = ((HomeFragment) this.owner).h();
                return factory;
            case 9:
                c0_2 storeOwner10 = (c0_2) ((d_2) this.ownerLazy).getValue();
                k_2 factoryOwner10 = storeOwner10 instanceof k_2 ? (k_2) storeOwner10 : null;
                if (factoryOwner10 != null && (factory = factoryOwner10.h()) != null) {
                    return factory;
                }
                factory = ((SignCloudFragment) this.owner).h();
                return factory;
            // Every unlisted index lands here, so a wrong index surfaces as a cast failure rather
            // than a silent mismatch.
            default:
                c0_2 storeOwner11 = (c0_2) ((d_2) this.ownerLazy).getValue();
                k_2 factoryOwner11 = storeOwner11 instanceof k_2 ? (k_2) storeOwner11 : null;
                if (factoryOwner11 != null && (factory = factoryOwner11.h()) != null) {
                    return factory;
                }
                factory = ((UserHistoryFragment) this.owner).h();
                return factory;
        }
    }
}
