/*
 * Wraps one mutable int so code can share and change it by reference.
 */
package app.internal;

import java.io.Serializable;

public final class IntRef implements Serializable {
    public int element;

    @Override
    public final String toString() {
        return String.valueOf(this.element);
    }
}
