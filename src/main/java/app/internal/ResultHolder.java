/*
 * Wraps one mutable result object so code can share and change it by reference.
 */
package app.internal;

import java.io.Serializable;

public final class ResultHolder implements Serializable {
    public Object result;

    @Override
    public final String toString() {
        return String.valueOf(this.result);
    }
}
