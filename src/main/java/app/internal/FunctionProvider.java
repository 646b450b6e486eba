/*
 * Declares something that can hand out a one-argument function.
 */
package app.internal;

import kotlin.jvm.functions.Function1;

public interface FunctionProvider {
    Function1 getFunction();
}
