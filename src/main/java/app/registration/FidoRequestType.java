/*
 * Enumerates FIDO request kinds, each bound to a fixed integer code given in hexadecimal, e.g.
 * REQ_AUTHENTICATION is 0x14 (20) and REQ_DEREGISTRATION is 0x64 (100).
 */
package app.registration;

public enum FidoRequestType {

    REQ_REGISTRATION                        (0x01),
    REQ_REGISTRATION_USE_INDEX              (0x0B),
    REQ_REGISTRATION_USE_CERT               (0x0C),
    REQ_REGISTRATION_STATE                  (0x0D),
    REQ_INIT_REGISTRATION                   (0x0E),
    REQ_AUTHENTICATION                      (0x14),
    REQ_TRANSACTION_CONFIRMATION            (0x1E),
    REQ_TRANSACTION_CONFIRMATION_SHOW_CONTENTS (0x1F),
    REQ_DEREGISTRATION                      (0x64);

    /** request code */
    public final int code;

    FidoRequestType(int code) {
        this.code = code;
    }

}
