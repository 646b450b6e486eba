/*
 * Names three certificate operations; getWireName returns each constant's own name, with getCert
 * also serving as the fallback.
 */
package com.seltavel.cloud;

public enum CertOperation {
  getCert,
  checkPin,
  exportCert;

  public String getWireName() {
      switch (this) {
          case checkPin:
              return "checkPin";

          case exportCert:
              return "exportCert";

          default:
              return "getCert";
      }
  }
}
