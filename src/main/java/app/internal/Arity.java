package app.internal;

import core.Function;

/**
 * TypeIntrinsics.isFunctionOfArity trusts getArity before checking any function marker interface.
 */
public interface Arity extends Function {
    int getArity();
}
