/*
 * Declares a function type that can report how many arguments it takes.
 */
package app.internal;

import kotlin.jvm.internal.FunctionBase;

public interface Arity extends FunctionBase {
    int getArity();
}
