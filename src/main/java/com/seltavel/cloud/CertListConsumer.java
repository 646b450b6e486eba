/*
 * Packs one of two callbacks into a single BiConsumer chosen by kind, with three untyped captured
 * objects whose meaning depends on that kind. Kind 0 forwards two strings, together with a user
 * session, a runnable and a BiConsumer, to Client.requestConditionsUpdate. Any other kind takes a
 * certificate array and a status flag, filters the array with the captured predicate, refreshes a
 * view model's certificate list and reports the flag to an export callback.
 */
package com.seltavel.cloud;

import com.fendetra.ccia.model.data.ListLiveData;
import com.seltavel.cloud.models.CertificateInfo;

import app.auth.CertificateViewModel;
import app.callback.ExportCallback;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class CertListConsumer implements BiConsumer {

  /**
   * Any value other than 0 selects the certificate-list branch.
   */
  public final int kind;
  public final Object first;
  public final Object second;
  public final Object third;

  public CertListConsumer(Object first, Object second, Object third, int kind) {
    this.kind = kind;
    this.first = first;
    this.second = second;
    this.third = third;
  }

  @Override
  public final void accept(Object o, Object o1) {
    switch (this.kind) {

      case 0 : {
        String firstValue = (String) o;
        String secondValue = (String) o1;
        Client.requestConditionsUpdate((UserSession) this.first, (Runnable) this.second, (BiConsumer) this.third, firstValue, secondValue);
        return;
      }

      default : {
        // Replaces the view model's certificate list with the filtered certificates.
        CertificateInfo[] certs = (CertificateInfo[]) o;
        Boolean status = (Boolean) o1;
        List list = (List) Arrays.stream(certs)
          .filter((Predicate) this.first).collect(Collectors.toList());
        CertificateViewModel certViewModel = (CertificateViewModel) this.second;
        ListLiveData liveData = certViewModel.certificates;
        // The export callback runs only after the list has been refilled, so it sees the new
        // contents.
        liveData.clear();
        liveData.addAll(list);
        ((ExportCallback) this.third).accept(status);
        return;
      }
    }
  }
}
