/*
 * Describes a callable member by its receiver, owning class, name and signature. getOwner chooses
 * how the owning class is wrapped, based on the top-level flag.
 */
package app.internal;

import java.io.Serializable;

import reflect.ReflectedCallable;

public abstract class CallableReference implements ReflectedCallable, Serializable {
    public transient ReflectedCallable reflected;
    public final Object receiver;
    public final Class ownerClass;
    public final String name;
    public final String signature;
    public final boolean isTopLevel;

    public CallableReference(Object receiver, Class ownerClass, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.ownerClass = ownerClass;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    /**
     * For top-level callables the class is wrapped in a ClassWithoutReflection; otherwise
     * ReflectionFactory builds a new ClassReference on every call.
     */
    public final ClassHolder getOwner() {
        Class clazz = this.ownerClass;
        ClassHolder owner;
        if (this.isTopLevel) {
            owner = new ClassWithoutReflection(clazz);
        } else {
            owner = ReflectionFactory.getKotlinClass(clazz);
        }
        return owner;
    }
}
