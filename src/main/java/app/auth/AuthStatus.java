package app.auth;

/**
 * Who started the FIDO run (FidoAuthViewModel.status): the values FidoActivity tells apart from its
 * intent (library call, push, app, web page, a hybrid push-and-app run) or UNKNOWN.
 */
public enum AuthStatus {
    UNKNOWN,
    LIBRARY,
    PUSH,
    APP,
    WEB,
    HYBRID
}
