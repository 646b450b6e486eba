/*
 * Adapts a certificate response and user session into a Function over a map. The map produced by
 * an earlier step is handed to Client.storeExportedCertificates when mode is 0, and to
 * Client.cacheExportedCertificates for any other mode.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.request.GetCertificateResponse;

import java.util.Map;
import java.util.function.Function;

public final class ClientMapFunction implements Function {

  public final int mode;
  public final GetCertificateResponse response;
  public final UserSession userSession;

  public ClientMapFunction(GetCertificateResponse response, UserSession userSession, int mode) {
    this.mode = mode;
    this.response = response;
    this.userSession = userSession;
  }

  @Override
  public final Object apply(final Object o) {
    switch (this.mode) {

      case 0 :
        return Client.storeExportedCertificates(this.response, this.userSession, (Map) o);

      default :
        return Client.cacheExportedCertificates(this.response, this.userSession, (Map) o);

    }
  }
}
