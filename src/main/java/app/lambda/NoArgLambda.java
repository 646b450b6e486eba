/*
 * Base for lambdas that take no arguments; it fixes the arity at 0.
 */
package app.lambda;

import kotlin.Function;
import app.internal.Lambda;

public abstract class NoArgLambda extends Lambda implements Function {
    protected NoArgLambda() {
        super(0);
    }
}
