package app.supplier;

import app.measurement.ValueSupplier;

import java.io.Serializable;
import java.util.Arrays;

public final class InstanceSupplier implements ValueSupplier, Serializable {
    public final Object instance;

    public InstanceSupplier(Object obj) {
        this.instance = obj;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof InstanceSupplier)) {
            return false;
        }
        InstanceSupplier other = (InstanceSupplier) obj;
        Object obj2 = this.instance;
        Object obj3 = other.instance;
        if (obj2 == obj3 || obj2.equals(obj3)) {
            return true;
        }
        return false;
    }

    @Override
    public final Object get() {
        return this.instance;
    }

    @Override
    public final int hashCode() {
        Object[] objArr = {this.instance};
        return Arrays.hashCode(objArr);
    }

    @Override
    public final String toString() {
        String valueOf = String.valueOf(this.instance);
        StringBuilder sb = new StringBuilder(valueOf.length() + 22);
        sb.append("Suppliers.ofInstance(");
        sb.append(valueOf);
        sb.append(")");
        return sb.toString();
    }
}
