package com.fendetra.fidota.model.uafresponse;

import com.fendetra.fidota.model.uafrequest.RequestResultMsg;

/**
 * The server's reply to a RESPONSE message: status, description, transaction serial code and,
 * in cert mode, signed data. The keys are those of RequestResultMsg.
 */
public class ResponseResult extends RequestResultMsg {
}
