/*
 * Mutable creation extras that start as a copy of another extras map's entries.
 */
package viewmodel;

import kotlin.jvm.internal.Intrinsics;

public final class ViewModelExtras extends CreationExtras {

    public ViewModelExtras(int i) {
        // The int argument is ignored; this always starts from the empty extras.
        this(EmptyCreationExtras.INSTANCE);
    }

    public ViewModelExtras(CreationExtras initialExtras) {
        super();
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        // Entries are copied into this map, so later changes here leave initialExtras unchanged.
        this.map.putAll(initialExtras.map);
    }
}
