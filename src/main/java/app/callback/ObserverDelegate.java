/*
 * The type given at construction decides which handler class the wrapped function is cast to in
 * every method. A function of the wrong class is not rejected at construction. Instead, it fails
 * with ClassCastException on the first call to onChanged, equals, hashCode or getFunctionDelegate.
 */
package app.callback;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;


/**
 * Adapts a function to a lifecycle {@link Observer}; equality and hash follow the wrapped function.
 */
public final class ObserverDelegate implements Observer, FunctionAdapter {
    /**
     * Values 0 to 3 select ResultHandler and every other value selects CertIssueResultHandler; the
     * same mapping is repeated in all four methods, so a change must be made in each.
     */
    public final int type;
    public final Function1 delegate;

    /**
     * The function is stored without any check; its class is verified only by the casts in the
     * other methods.
     */
    public ObserverDelegate(Function1 function, int i) {
        this.type = i;
        this.delegate = function;
    }

    @Override // kotlin.jvm.internal.FunctionAdapter
    public final Function1 getFunctionDelegate() {
        switch (this.type) {
            case 0:
                return (ResultHandler) this.delegate;
            case 1:
                return (ResultHandler) this.delegate;
            case 2:
                return (ResultHandler) this.delegate;
            case 3:
                return (ResultHandler) this.delegate;
            default:
                return (CertIssueResultHandler) this.delegate;
        }
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // Each emitted value, null included, is passed to the handler as is, without filtering.
        switch (this.type) {
            case 0:
                ((ResultHandler) this.delegate).invoke(obj);
                break;
            case 1:
                ((ResultHandler) this.delegate).invoke(obj);
                break;
            case 2:
                ((ResultHandler) this.delegate).invoke(obj);
                break;
            case 3:
                ((ResultHandler) this.delegate).invoke(obj);
                break;
            default:
                ((CertIssueResultHandler) this.delegate).invoke(obj);
                break;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // Any object that is both an Observer and a FunctionAdapter is equal when its function
        // delegate equals this one's; null and other types give false. For example, wrappers of
        // the same handler built with types 0 and 3 are equal.
        switch (this.type) {
            case 0:
                return obj instanceof Observer && obj instanceof FunctionAdapter
                        ? ((ResultHandler) this.delegate).equals(((FunctionAdapter) obj).getFunctionDelegate()) : false;
            case 1:
                return obj instanceof Observer && obj instanceof FunctionAdapter
                        ? ((ResultHandler) this.delegate).equals(((FunctionAdapter) obj).getFunctionDelegate()) : false;
            case 2:
                return obj instanceof Observer && obj instanceof FunctionAdapter
                        ? ((ResultHandler) this.delegate).equals(((FunctionAdapter) obj).getFunctionDelegate()) : false;
            case 3:
                return obj instanceof Observer && obj instanceof FunctionAdapter
                        ? ((ResultHandler) this.delegate).equals(((FunctionAdapter) obj).getFunctionDelegate()) : false;
            default:
                return obj instanceof Observer && obj instanceof FunctionAdapter
                        ? ((CertIssueResultHandler) this.delegate).equals(((FunctionAdapter) obj).getFunctionDelegate()) : false;
        }
    }

    @Override
    public final int hashCode() {
        // Hashes only the wrapped function, so wrappers that are equal under the rule above share
        // a hash code.
        switch (this.type) {
            case 0:
                return ((ResultHandler) this.delegate).hashCode();
            case 1:
                return ((ResultHandler) this.delegate).hashCode();
            case 2:
                return ((ResultHandler) this.delegate).hashCode();
            case 3:
                return ((ResultHandler) this.delegate).hashCode();
            default:
                return ((CertIssueResultHandler) this.delegate).hashCode();
        }
    }
}
