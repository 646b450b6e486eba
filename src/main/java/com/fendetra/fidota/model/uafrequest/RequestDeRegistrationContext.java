package com.fendetra.fidota.model.uafrequest;

/**
 * Context of a deregistration REQUEST; the same fields as an authentication request's context.
 */
public class RequestDeRegistrationContext extends RequestAuthContext {
}
