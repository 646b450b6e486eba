package app.auth;

import app.callback.PasscodeActivity2;
import com.seltavel.cloud.Client;

/**
 * View model holding a single Client instance; isConnected only means the client has been created.
 */
public class SignerClientViewModel extends BaseViewModel {
    public Client client;

    public final boolean isConnected() {
        return client != null;
    }

    public final void connect(PasscodeActivity2 activity, PasscodeActivity2 delegate) {
        try {
            if (!isConnected()) {
                // A client is built once; later calls keep the existing one and only hand it the
                // new delegate (a recreated screen).
                client = new Client().init(activity);
            }
            client.setDelegate(delegate);
        } catch (Throwable thrown) {
            // Any throwable from the client is rethrown unchanged, including checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from the client without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
