/*
 * Function0 passed third to ViewModelLazy, so its result serves as the ViewModelProvider.Factory
 * for a fragment's view model. Each branch reads the lazily resolved owner and returns that
 * owner's default factory when the owner implements HasDefaultViewModelProviderFactory and gives a
 * non-null one. Otherwise it falls back to the fragment's own default factory. index only selects
 * the fragment type used in that fallback cast, and the fragments in this package pass 2 for
 * ExportV1Fragment, 3 for ExportV2Fragment and 5 for ImportV1Fragment.
 */
package app.history;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.Lazy;
import com.fendetra.ccia.ui.fragment.BannerFragment;
import com.fendetra.ccia.ui.fragment.HomeFragment;
import com.fendetra.ccia.ui.fragment.SignCloudFragment;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreLookup extends Lambda implements Function0 {
    /**
     * Chooses the fragment type owner is cast to in the fallback. A mismatched index throws
     * ClassCastException, but only when the owner supplies no factory of its own.
     */
    public final int index;
    public final Fragment owner;
    /**
     * Stored as Object but always cast back to Lazy. It is read only inside invoke, so the owner
     * is resolved no earlier than the first factory request.
     */
    public final Object ownerLazy;

    public ViewModelStoreLookup(Fragment fragment, Lazy lazyOwner, int i) {
        // Arity 0 for the Kotlin Lambda base, matching the no-argument invoke of Function0.
        super(0);
        this.index = i;
        this.owner = fragment;
        this.ownerLazy = lazyOwner;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Assigned inside each branch's condition, so the null check and the returned value are
        // the same object.
        ViewModelProvider.Factory factory;
        switch (this.index) {
            case 0:
                // The resolved owner must be a ViewModelStoreOwner or this cast throws
                // ClassCastException. An owner without HasDefaultViewModelProviderFactory becomes
                // null here and goes to the fallback.
                ViewModelStoreOwner storeOwner = (ViewModelStoreOwner) ((Lazy) this.ownerLazy).getValue();
                HasDefaultViewModelProviderFactory factoryOwner = storeOwner instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) storeOwner : null;
                if (factoryOwner != null && (factory = factoryOwner.getDefaultViewModelProviderFactory()) != null) {
                    return factory;
                }
                // Fallback when the owner offers no factory, using the fragment's own default
                // factory.
                factory = ((AutoConnectFragment) this.owner).getDefaultViewModelProviderFactory();
                return factory;
            // Same lookup as case 0, with the fallback cast to BannerFragment.
            case 1:
                ViewModelStoreOwner storeOwner2 = (ViewModelStoreOwner) ((Lazy) this.ownerLazy).getValue();
                HasDefaultViewModelProviderFactory factoryOwner2 = storeOwner2 instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) storeOwner2 : null;
                if (factoryOwner2 != null && (factory = factoryOwner2.getDefaultViewModelProviderFactory()) != null) {
                    return factory;
                }
                factory = ((BannerFragment) this.owner).getDefaultViewModelProviderFactory();
                return factory;
            // Index 2, used by ExportV1Fragment, so the fallback cast succeeds for that fragment.
            case 2:
                ViewModelStoreOwner storeOwner3 = (ViewModelStoreOwner) ((Lazy) this.ownerLazy).getValue();
                HasDefaultViewModelProviderFactory factoryOwner3 = storeOwner3 instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) storeOwner3 : null;
                if (factoryOwner3 != null && (factory = factoryOwner3.getDefaultViewModelProviderFactory()) != null) {
                    return factory;
                }
                factory = ((ExportV1Fragment) this.owner).getDefaultViewModelProviderFactory();
                return factory;
            // Index 3, used by ExportV2Fragment.
            case 3:
                ViewModelStoreOwner storeOwner4 = (ViewModelStoreOwner) ((Lazy) this.ownerLazy).getValue();
                HasDefaultViewModelProviderFactory factoryOwner4 = storeOwner4 instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) storeOwner4 : null;
                if (factoryOwner4 != null && (factory = factoryOwner4.getDefaultViewModelProviderFactory()) != null) {
                    return factory;
                }
                factory = ((ExportV2Fragment) this.owner).getDefaultViewModelProviderFactory();
                return factory;
            // Same lookup, with the fallback cast to CertificateHistoryFragment.
            case 4:
                ViewModelStoreOwner storeOwner5 = (ViewModelStoreOwner) ((Lazy) this.ownerLazy).getValue();
                HasDefaultViewModelProviderFactory factoryOwner5 = storeOwner5 instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) storeOwner5 : null;
                if (factoryOwner5 != null && (factory = factoryOwner5.getDefaultViewModelProviderFactory()) != null) {
                    return factory;
                }
                factory = ((CertificateHistoryFragment) this.owner).getDefaultViewModelProviderFactory();
                return factory;
            // Index 5, used by ImportV1Fragment.
            case 5:
                ViewModelStoreOwner storeOwner6 = (ViewModelStoreOwner) ((Lazy) this.ownerLazy).getValue();
                HasDefaultViewModelProviderFactory factoryOwner6 = storeOwner6 instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) storeOwner6 : null;
                if (factoryOwner6 != null && (factory = factoryOwner6.getDefaultViewModelProviderFactory()) != null) {
                    return factory;
                }
                factory = ((ImportV1Fragment) this.owner).getDefaultViewModelProviderFactory();
                return factory;
            // Same lookup, with the fallback cast to AuthCodeFragment.
            case 6:
                ViewModelStoreOwner storeOwner7 = (ViewModelStoreOwner) ((Lazy) this.ownerLazy).getValue();
                HasDefaultViewModelProviderFactory factoryOwner7 = storeOwner7 instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) storeOwner7 : null;
                if (factoryOwner7 != null && (factory = factoryOwner7.getDefaultViewModelProviderFactory()) != null) {
                    return factory;
                }
                factory = ((AuthCodeFragment) this.owner).getDefaultViewModelProviderFactory();
                return factory;
            // Same lookup, with the fallback cast to ConnectHistoryFragment.
            case 7:
                ViewModelStoreOwner storeOwner8 = (ViewModelStoreOwner) ((Lazy) this.ownerLazy).getValue();
                HasDefaultViewModelProviderFactory factoryOwner8 = storeOwner8 instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) storeOwner8 : null;
                if (factoryOwner8 != null && (factory = factoryOwner8.getDefaultViewModelProviderFactory()) != null) {
                    return factory;
                }
                factory = ((ConnectHistoryFragment) this.owner).getDefaultViewModelProviderFactory();
                return factory;
            // Same lookup, with the fallback cast to HomeFragment.
            case 8:
                ViewModelStoreOwner storeOwner9 = (ViewModelStoreOwner) ((Lazy) this.ownerLazy).getValue();
                HasDefaultViewModelProviderFactory factoryOwner9 = storeOwner9 instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) storeOwner9 : null;
                if (factoryOwner9 != null && (factory = factoryOwner9.getDefaultViewModelProviderFactory()) != null) {
                    return factory;
                }
                factory = ((HomeFragment) this.owner).getDefaultViewModelProviderFactory();
                return factory;
            // Same lookup, with the fallback cast to SignCloudFragment.
            case 9:
                ViewModelStoreOwner storeOwner10 = (ViewModelStoreOwner) ((Lazy) this.ownerLazy).getValue();
                HasDefaultViewModelProviderFactory factoryOwner10 = storeOwner10 instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) storeOwner10 : null;
                if (factoryOwner10 != null && (factory = factoryOwner10.getDefaultViewModelProviderFactory()) != null) {
                    return factory;
                }
                factory = ((SignCloudFragment) this.owner).getDefaultViewModelProviderFactory();
                return factory;
            // Any index above 9 lands here, and its fallback casts owner to UserHistoryFragment.
            default:
                ViewModelStoreOwner storeOwner11 = (ViewModelStoreOwner) ((Lazy) this.ownerLazy).getValue();
                HasDefaultViewModelProviderFactory factoryOwner11 = storeOwner11 instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) storeOwner11 : null;
                if (factoryOwner11 != null && (factory = factoryOwner11.getDefaultViewModelProviderFactory()) != null) {
                    return factory;
                }
                factory = ((UserHistoryFragment) this.owner).getDefaultViewModelProviderFactory();
                return factory;
        }
    }
}
