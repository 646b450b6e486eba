package viewmodel;

import internal.KotlinClass;

/**
 * Matched with equals against the requested class during factory lookup.
 */
public final class ViewModelInitializer {

    public final KotlinClass clazz;

    public ViewModelInitializer(KotlinClass clazz) {
        this.clazz = clazz;
    }
}
