package com.fendetra.fidota.model.uafresponse;

/**
 * TLS channel binding names of the final challenge (UAF ChannelBinding).
 */
public class ChannelBindings {

    private String cid_pubkey;
    private String serverEndPoint;
    private String tlsServerCertificate;
    private String tlsUnique;

    public ChannelBindings(String cid_pubkey, String serverEndPoint, String tlsServerCertificate, String tlsUnique) {
        this.cid_pubkey = cid_pubkey;
        this.serverEndPoint = serverEndPoint;
        this.tlsServerCertificate = tlsServerCertificate;
        this.tlsUnique = tlsUnique;
    }
}
