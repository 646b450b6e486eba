/*
 * Wraps a Kotlin one-argument function as a LiveData Observer and passes each changed value to it.
 * The kind has no effect: every branch of every method does the same thing. Equality and hashing
 * both go through the wrapped function, so two adapters built around the same function count as
 * equal. Lookups that rely on equals, such as removing an observer, then match an adapter created
 * separately.
 */
package app.callback;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;

public final class ObserverAdapter implements Observer, FunctionAdapter {
    public final int kind;
    /**
     * The function receives each value exactly as LiveData delivers it, including null.
     */
    public final Function1 target;

    public ObserverAdapter(Function1 function, int kind) {
        this.kind = kind;
        this.target = function;
    }

    @Override
    public final Function1 getFunctionDelegate() {
        switch (this.kind) {
            case 0:
                return this.target;
            case 1:
                return this.target;
            case 2:
                return this.target;
            case 3:
                return this.target;
            case 4:
                return this.target;
            default:
                return this.target;
        }
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                // The function's return value is discarded, and any exception it throws propagates
                // out of onChanged.
                this.target.invoke(obj);
                return;
            case 1:
                this.target.invoke(obj);
                return;
            case 2:
                this.target.invoke(obj);
                return;
            case 3:
                this.target.invoke(obj);
                return;
            case 4:
                this.target.invoke(obj);
                return;
            default:
                this.target.invoke(obj);
                return;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equals;
        switch (this.kind) {
            case 0:
                // A match needs the other object to be both an Observer and a FunctionAdapter;
                // null fails these tests. Any such adapter wrapping an equal function is equal,
                // whatever its kind or class.
                if (!(obj instanceof Observer) || !(obj instanceof FunctionAdapter)) {
                    return false;
                }
                equals = getFunctionDelegate().equals(((FunctionAdapter) obj).getFunctionDelegate());
                return equals;
            case 1:
                if (!(obj instanceof Observer) || !(obj instanceof FunctionAdapter)) {
                    return false;
                }
                equals = getFunctionDelegate().equals(((FunctionAdapter) obj).getFunctionDelegate());
                return equals;
            case 2:
                if (!(obj instanceof Observer) || !(obj instanceof FunctionAdapter)) {
                    return false;
                }
                equals = getFunctionDelegate().equals(((FunctionAdapter) obj).getFunctionDelegate());
                return equals;
            case 3:
                if (!(obj instanceof Observer) || !(obj instanceof FunctionAdapter)) {
                    return false;
                }
                equals = getFunctionDelegate().equals(((FunctionAdapter) obj).getFunctionDelegate());
                return equals;
            case 4:
                if (!(obj instanceof Observer) || !(obj instanceof FunctionAdapter)) {
                    return false;
                }
                equals = getFunctionDelegate().equals(((FunctionAdapter) obj).getFunctionDelegate());
                return equals;
            default:
                if (!(obj instanceof Observer) || !(obj instanceof FunctionAdapter)) {
                    return false;
                }
                equals = getFunctionDelegate().equals(((FunctionAdapter) obj).getFunctionDelegate());
                return equals;
        }
    }

    @Override
    public final int hashCode() {
        switch (this.kind) {
            case 0:
                // The hash comes from the delegate, which keeps it consistent with equals.
                return getFunctionDelegate().hashCode();
            case 1:
                return getFunctionDelegate().hashCode();
            case 2:
                return getFunctionDelegate().hashCode();
            case 3:
                return getFunctionDelegate().hashCode();
            case 4:
                return getFunctionDelegate().hashCode();
            default:
                return getFunctionDelegate().hashCode();
        }
    }
}
