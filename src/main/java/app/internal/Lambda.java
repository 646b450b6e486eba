/*
 * Base for function objects that store their argument count when built and render their text
 * through Kotlin's Reflection helper.
 */
package app.internal;

import java.io.Serializable;

import kotlin.jvm.internal.Reflection;

public abstract class Lambda implements Arity, Serializable {
    public final int arity;

    public Lambda(int arity) {
        this.arity = arity;
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final String toString() {
        String string = Reflection.renderLambdaToString(this);
        return string;
    }
}
