package app.internal;

import functions.BooleanProvider;

/**
 * Implementers supply one BooleanProvider; nothing here says whether null may be returned.
 */
public interface FunctionProvider {
    BooleanProvider getFunction();
}
