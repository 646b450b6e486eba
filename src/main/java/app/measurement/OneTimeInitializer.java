/*
 * HostComponent that registers in its MeasurementHost's componentCount on construction and runs
 * doInitialize at most once through initialize.
 */
package app.measurement;

public abstract class OneTimeInitializer extends HostComponent {
    public boolean initialized;

    public OneTimeInitializer(MeasurementHost uiController) {
        super(uiController);
        host.componentCount++;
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
        // If doInitialize throws, neither the host's initializedCount nor the flag changes, so
        // initialize can be retried.
        doInitialize();
        host.initializedCount++;
        initialized = true;
    }

    public abstract void doInitialize();
}
