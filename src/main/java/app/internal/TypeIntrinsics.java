/*
 * Performs runtime type checks for function and map types. Each failed check ends in
 * throwClassCast, which builds a ClassCastException naming the actual class and the wanted type
 * and throws it.
 */
package app.internal;

import app.BaseViewModel;
import java.util.HashMap;
import java.util.Map;

import core.Function;
import functions.BooleanProvider;
import functions.CoroutineFunction;
import functions.NoArgFunction;
import markers.MappedMarker;
import markers.MutableMapMarker;

public abstract class TypeIntrinsics {
    public static Map asMutableMap(HashMap hashMap) {
        // Passes a plain HashMap or one carrying MutableMapMarker; only a MappedMarker map without
        // MutableMapMarker fails. The return after the throw is never reached.
        if (!(hashMap instanceof MappedMarker) || (hashMap instanceof MutableMapMarker)) {
            return hashMap;
        }
        throwClassCast(hashMap, "kotlin.collections.MutableMap");
        return null;
    }

    public static void checkFunction2(CoroutineFunction function) {
        if (!isFunctionOfArity(2, function)) {
            throwClassCast(function, "kotlin.jvm.functions.Function2");
        }
    }

    /**
     * An object with Arity is judged by its stored count, e.g. arity 2 with i=2 gives true. Other
     * Function objects match only i 0, 1 or 2 by marker interface, or else only i -1.
     */
    public static boolean isFunctionOfArity(int i, Object obj) {
        if (!(obj instanceof Function)) {
            return false;
        }
        if (obj instanceof Arity) {
            return ((Arity) obj).getArity() == i;
        }
        return obj instanceof NoArgFunction ? (i == 0) : obj instanceof BooleanProvider ? (i == 1) : obj instanceof CoroutineFunction ? (i == 2) : (i == -1);
    }

    /**
     * Wraps the given array in a new BaseViewModel.
     */
    public static final BaseViewModel asList(Object[] objArr) {
        return new BaseViewModel(objArr);
    }

    public static void throwClassCast(Object obj, String str) {
        // A null object is reported as "null" so that no NullPointerException occurs here.
        String className = obj == null ? "null" : obj.getClass().getName();
        ClassCastException classCastException = new ClassCastException(className + " cannot be cast to " + str);
        // The stack trace is passed through Checks.trimStackTrace with this class's name before
        // the exception is thrown.
        Checks.trimStackTrace(classCastException, TypeIntrinsics.class.getName());
        throw classCastException;
    }
}
