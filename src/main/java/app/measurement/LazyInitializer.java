/*
 * Callback subclass that adds itself to its ConsentManager's componentCount on construction and
 * guards one-time setup: initialize rejects a second call, and checkInitialized throws until the
 * initialized flag is set.
 */
package app.measurement;

public abstract class LazyInitializer extends Callback {
    public boolean initialized;

    public LazyInitializer(ConsentManager uiController) {
        super(uiController);
        ((ConsentManager) owner).componentCount++;
    }

    public final void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public final void initialize() {
        if (initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }

        if (!doInitialize()) {
            ((ConsentManager) owner).initializedCount.incrementAndGet();
            initialized = true;
        }
    }

    public abstract boolean doInitialize();
}
