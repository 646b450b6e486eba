package com.fendetra.fidota.model.uafresponse;

import com.fendetra.fidota.model.uafrequest.UafRequestHeader;
import java.util.List;

/**
 * One UAF response message: header, base64url final challenge and assertions.
 */
public class UafProtocolMessages {

    private List<Assertion> assertions;
    private String fcParams;
    private UafRequestHeader header;

    public UafProtocolMessages(List<Assertion> assertions, String fcParams, UafRequestHeader header) {
        this.assertions = assertions;
        this.fcParams = fcParams;
        this.header = header;
    }
}
