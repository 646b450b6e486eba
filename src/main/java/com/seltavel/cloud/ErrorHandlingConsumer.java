/*
 * Dispatches one incoming value to one of eight handlers chosen by type, using a single captured
 * target. Types 0 to 2 pass the value to Client or CertificateCache helpers, and type 3 hands a
 * String on to a PinEntryConsumer. The remaining types show an Exception on a history fragment,
 * together with an action object bound to that same fragment.
 */
package com.seltavel.cloud;

import app.history.AutoConnectAction;
import app.history.AutoConnectFragment;
import app.history.CertificateHistoryFragment;
import app.history.ConnectOperation;
import app.history.ConnectHistoryFragment;
import app.history.RefreshRunnable;
import app.history.UserHistoryFragment;
import app.history.UserOperation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.json.JSONArray;

public final class ErrorHandlingConsumer implements Consumer {
    // Selects which handler this instance forwards to.
    public final int type;
    public final Object target;

    /**
     * The target is cast only when accept runs, so its runtime type must fit the branch for i.
     */
    public ErrorHandlingConsumer(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.type) {
            case 0:
                Client.deliverListError((BiConsumer) this.target, (Exception) obj);
                return;
            case 1:
                Client.fillCertificateInfos((Holder) this.target, (Map) obj);
                return;
            case 2:
                CertificateCache.loadCertificates((HashMap) this.target, (JSONArray) obj);
                return;
            case 3:
                ((PinEntryConsumer) this.target).accept((String) obj);
                return;
            case 4:
                {
                    AutoConnectFragment fragment = (AutoConnectFragment) this.target;
                    // Each fragment branch passes its own fixed constant to showError and builds
                    // its action with the argument 2 around the same fragment instance.
                    fragment.showError((Exception) obj, 2131951934, new AutoConnectAction(fragment, 2));
                    return;
                }
            case 5:
                {
                    CertificateHistoryFragment fragment = (CertificateHistoryFragment) this.target;
                    fragment.showError((Exception) obj, 2131951946, new RefreshRunnable(fragment, 2));
                    return;
                }
            case 6:
                {
                    ConnectHistoryFragment fragment = (ConnectHistoryFragment) this.target;
                    fragment.showError((Exception) obj, 2131951999, new ConnectOperation(fragment, 2));
                    return;
                }
            // Type 7 and any other value land here, so the target must then be a
            // UserHistoryFragment.
            default:
                {
                    UserHistoryFragment fragment = (UserHistoryFragment) this.target;
                    fragment.showError((Exception) obj, 2131952177, new UserOperation(fragment, 2));
                    return;
                }
        }
    }
}
