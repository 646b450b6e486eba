package app.supplier;

import app.measurement.ValueSupplier;

import java.util.Objects;

public final class MemoizedSupplier implements ValueSupplier {
    public volatile boolean initialized;
    public volatile ValueSupplier supplier;
    public Object value;

    @Override
    public final Object get() {
        if (!this.initialized) {
            synchronized (this) {
                if (!this.initialized) {
                    ValueSupplier delegate = this.supplier;
                    Objects.requireNonNull(delegate);
                    Object obj = delegate.get();
                    this.value = obj;
                    this.initialized = true;
                    this.supplier = null;
                    return obj;
                }
            }
        }
        return this.value;
    }

    @Override
    public final String toString() {
        Object obj = this.supplier;
        if (obj == null) {
            String valueOf = String.valueOf(this.value);
            StringBuilder sb = new StringBuilder(valueOf.length() + 25);
            sb.append("<supplier that returned ");
            sb.append(valueOf);
            sb.append(">");
            obj = sb.toString();
        }
        String valueOf2 = String.valueOf(obj);
        StringBuilder sb2 = new StringBuilder(valueOf2.length() + 19);
        sb2.append("Suppliers.memoize(");
        sb2.append(valueOf2);
        sb2.append(")");
        return sb2.toString();
    }
}
