/*
 * Wraps a Java class as a ClassHolder for use when Kotlin reflection cannot be used; equality and
 * hashing follow the wrapped class.
 */
package app.internal;

public final class ClassWithoutReflection implements ClassHolder {
    public final Class jClass;

    public ClassWithoutReflection(Class clazz) {
        this.jClass = clazz;
    }

    @Override
    public final Class getJClass() {
        return this.jClass;
    }

    @Override
    public final boolean equals(Object obj) {
        // Two wrappers are equal only when both are this type and hold equal classes.
        return (obj instanceof ClassWithoutReflection) && Checks.areEqual(this.jClass, ((ClassWithoutReflection) obj).jClass);
    }

    @Override
    public final int hashCode() {
        return this.jClass.hashCode();
    }

    @Override
    public final String toString() {
        return this.jClass.toString() + " (Kotlin reflection is not available)";
    }
}
