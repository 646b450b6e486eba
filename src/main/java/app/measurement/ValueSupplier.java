/*
 * Source of a flag's current value; ConfigFlag calls get during refreshes and lookups.
 */
package app.measurement;

public interface ValueSupplier {
    Object get();
}
