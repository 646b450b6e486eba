package com.fendetra.fidota.model.uafrequest;

/**
 * Context of a registration REQUEST; the same fields as an authentication request's context.
 */
public class RequestRegistrationContext extends RequestAuthContext {
}
