/*
 * Single Function type that picks its body by kind. Kinds 0 to 2 pass a map to a Client or
 * CachedCertificate helper, kind 3 Base64-decodes through CredentialStore, and any other kind
 * signs bytes with the captured SigningKeys.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.request.GetCertificateListResponse;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

public final class MapFunction2 implements Function {

  public final int kind;
  public final Object target;

  public MapFunction2(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final Object apply(final Object o) {
    switch (this.kind) {

      case 0 :
        return Client.removeCachedCertificates((String[]) this.target, (Map) o);

      case 1 :
        return Client.syncCachedCertificates((GetCertificateListResponse) this.target, (Map) o);

      case 2 :
        return CachedCertificate.acceptWithoutSaving((Consumer) this.target, (Map) o);

      case 3 :
        // decodeBase64 decodes its first argument, so the captured string is what gets decoded,
        // not o.
        return CredentialStore.decodeBase64((String) this.target, (String) o);

      default :
        return ((SigningKeys) this.target).sign((byte[]) o);

    }
  }
}
