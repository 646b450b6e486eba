/*
 * Stand-in for the FIDO software authenticator library com.fendetra.ccfido (no jar can be had):
 * the authenticator type that FidoAssertion and OperationHelper pass around. NonTaClient is the
 * software (non-TrustZone) authenticator.
 */
package com.fendetra.ccfido;

public class FidoClient {
}
