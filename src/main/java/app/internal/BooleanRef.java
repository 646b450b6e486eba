/*
 * Wraps one mutable boolean so code can share and change it by reference.
 */
package app.internal;

import java.io.Serializable;

public final class BooleanRef implements Serializable {
    public boolean element;

    @Override
    public final String toString() {
        return String.valueOf(this.element);
    }
}
