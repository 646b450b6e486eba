/*
 * Picks a Kotlin reflection factory once, when the class loads, and builds class references.
 */
package app.internal;

import kotlin.jvm.internal.ClassReference;

public abstract class ReflectionFactory {
    public static final kotlin.jvm.internal.ReflectionFactory reflectionFactory;

    static {
        kotlin.jvm.internal.ReflectionFactory provider = null;
        try {
            // The full implementation is loaded by name if it is on the classpath; any failure
            // listed below leaves provider null.
            provider = (kotlin.jvm.internal.ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // full reflection is not available; the default provider is used below
        }
        reflectionFactory = provider == null ? new kotlin.jvm.internal.ReflectionFactory() : provider;
    }

    /**
     * Builds the ClassReference directly and does not go through the chosen factory.
     */
    public static ClassReference getKotlinClass(Class clazz) {
        return new ClassReference(clazz);
    }
}
