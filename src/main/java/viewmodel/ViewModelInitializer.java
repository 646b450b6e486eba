/*
 * Holds the class key that the factory matches requested classes against.
 */
package viewmodel;

import kotlin.reflect.KClass;

public final class ViewModelInitializer {

    public final KClass clazz;

    public ViewModelInitializer(KClass clazz) {
        this.clazz = clazz;
    }
}
