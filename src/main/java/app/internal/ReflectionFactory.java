package app.internal;

public abstract class ReflectionFactory {
    public static final ReflectionProvider reflectionFactory;

    static {
        // If the implementation class is absent or is not a ReflectionProvider, the default
        // ReflectionProvider is used, so the field is never null.
        ReflectionProvider provider = null;
        try {
            provider = (ReflectionProvider) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // full reflection is not available; the default provider is used below
        }
        reflectionFactory = provider == null ? new ReflectionProvider() : provider;
    }

    /**
     * Always returns a new ClassReference without consulting reflectionFactory.
     */
    public static ClassReference getKotlinClass(Class clazz) {
        return new ClassReference(clazz);
    }
}
