package api;

import android.content.Context;

import com.fendetra.messagerelay.MessageRelay;
import com.fendetra.messagerelay.util.MessageUtil;

/**
 * The ccia relay screens' client of the message relay server (MRS): the library's MessageRelay under the name the
 * ccia code gives it (ccia's protocol.* is its copy of com.fendetra.messagerelay), with the fields those screens read
 * and write: the screen it was made for, the hash/cipher helper, the session key that MsgRelayActivity derives from a
 * 1009 answer, and the log tag.
 */
public class ApiClient extends MessageRelay {
    public final Context activity;
    public final MessageUtil crypto;
    public byte[] sessionData;
    public final String tag;

    public ApiClient(Context context) {
        super(context);
        this.activity = context;
        this.crypto = new MessageUtil();
        this.tag = getClass().getSimpleName();
    }
}
