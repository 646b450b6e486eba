/*
 * Exposes an array of enum constants as a read-only list. Size and element access read the array
 * directly. Membership and index lookups do not scan: they use an element's ordinal as its index
 * and accept it only if that slot holds the very same instance.
 */
package enums;

import collections.BaseList;

import java.io.Serializable;

import app.internal.Intrinsics;
import text.CharArrays;

public final class EnumEntriesList extends BaseList implements EnumEntries, Serializable {

    /**
     * The array passed in is stored as is, so this list's size and elements follow that array.
     */
    public final Enum[] entries;

    public EnumEntriesList(Enum[] entries) {
        super();
        Intrinsics.checkNotNullParameter(entries, "entries");
        this.entries = entries;
    }

    @Override
    public final int getSize() {
        return entries.length;
    }

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof Enum)) {
            return false;
        }
        Enum element = (Enum) obj;
        Intrinsics.checkNotNullParameter(element, "element");
        int ordinal = element.ordinal();
        Enum[] entries = this.entries;
        Intrinsics.checkNotNullParameter(entries, "<this>");
        // For example, an element with ordinal 5 in a three-entry array yields null, which never
        // equals a non-null element, so the result is false.
        return (ordinal >= 0 && ordinal < entries.length ? entries[ordinal] : null) == element;
    }

    @Override
    public final Object get(int index) {
        Enum[] entries = this.entries;
        int size = entries.length;
        if (index < 0 || index >= size) {
            // Any index outside 0 to size minus one is rejected here, before the array is read.
            throw new IndexOutOfBoundsException(CharArrays.join("index: ", index, size, ", size: "));
        }
        return entries[index];
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum element = (Enum) obj;
        Intrinsics.checkNotNullParameter(element, "element");
        int ordinal = element.ordinal();
        Enum[] entries = this.entries;
        Intrinsics.checkNotNullParameter(entries, "<this>");
        // On a match the ordinal is itself the index returned; anything else gives -1.
        return (ordinal >= 0 && ordinal < entries.length ? entries[ordinal] : null) == element ? ordinal : -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum element = (Enum) obj;
        Intrinsics.checkNotNullParameter(element, "element");
        // Gives the same answer as indexOf, because only the one slot at the ordinal is ever
        // checked.
        return indexOf(element);
    }
}
