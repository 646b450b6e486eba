package com.fendetra.fidota.model.uafresponse;

/**
 * One authenticator response: its scheme and base64url TLV (UAF AuthenticatorSignAssertion).
 */
public class Assertion {

    private String assertionScheme;
    private String assertion;

    public Assertion(String assertionScheme, String assertion) {
        this.assertionScheme = assertionScheme;
        this.assertion = assertion;
    }
}
