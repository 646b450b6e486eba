package app.adapter;

/**
 * The cloud client's completion of an unlock started from CloudCertListActivity's list
 * (ToolbarHolder kind 13, ordinal 3): runs the screen's success callback. Written from its caller.
 */
public final class CallbackAdapter implements Runnable {
    public final int position;
    public final int kind;
    public final Object viewModel; // the screen's CertificateViewModel
    public final Runnable onDone;

    public CallbackAdapter(int position, int kind, Object viewModel, Runnable onDone) {
        this.position = position;
        this.kind = kind;
        this.viewModel = viewModel;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        onDone.run();
    }
}
