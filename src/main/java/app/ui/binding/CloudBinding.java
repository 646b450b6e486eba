package app.ui.binding;

import android.widget.Button;
import android.widget.ScrollView;

/**
 * The views of SignCloudFragment's layout (fragment_cloud): the ScrollView root and its fourteen
 * buttons, in the order the fragment looks them up (2131296364 is the account-deletion button read
 * as buttonConfirm, 2131296366 the auto-connect history).
 */
public final class CloudBinding {
    public final ScrollView root;
    public final Button buttonConfirm;
    public final Button buttonAutoConnectShow;
    public final Button buttonCertChangePw;
    public final Button buttonCertDelete;
    public final Button buttonCertExport;
    public final Button buttonCertSelectShow;
    public final Button buttonCertRegister;
    public final Button buttonCertSign;
    public final Button buttonCertUnlock;
    public final Button buttonConnect;
    public final Button buttonConnectShow;
    public final Button buttonCloudDisconnect;
    public final Button buttonServiceUseShow;
    public final Button buttonUserInfo;

    public CloudBinding(ScrollView root, Button buttonConfirm, Button buttonAutoConnectShow, Button buttonCertChangePw, Button buttonCertDelete, Button buttonCertExport, Button buttonCertSelectShow, Button buttonCertRegister, Button buttonCertSign, Button buttonCertUnlock, Button buttonConnect, Button buttonConnectShow, Button buttonCloudDisconnect, Button buttonServiceUseShow, Button buttonUserInfo) {
        this.root = root;
        this.buttonConfirm = buttonConfirm;
        this.buttonAutoConnectShow = buttonAutoConnectShow;
        this.buttonCertChangePw = buttonCertChangePw;
        this.buttonCertDelete = buttonCertDelete;
        this.buttonCertExport = buttonCertExport;
        this.buttonCertSelectShow = buttonCertSelectShow;
        this.buttonCertRegister = buttonCertRegister;
        this.buttonCertSign = buttonCertSign;
        this.buttonCertUnlock = buttonCertUnlock;
        this.buttonConnect = buttonConnect;
        this.buttonConnectShow = buttonConnectShow;
        this.buttonCloudDisconnect = buttonCloudDisconnect;
        this.buttonServiceUseShow = buttonServiceUseShow;
        this.buttonUserInfo = buttonUserInfo;
    }
}
