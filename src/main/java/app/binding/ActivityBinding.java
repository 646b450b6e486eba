package app.binding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * View binding of AuthCodeFragment's layout (fragment_auth_code), written from its callers: the register button and
 * the three fields of the authentication code.
 */
public final class ActivityBinding {
    public final LinearLayout root;
    public final Button button;
    public final EditText code1;
    public final EditText code2;
    public final EditText code3;

    public ActivityBinding(LinearLayout root, Button button, EditText code1, EditText code2, EditText code3) {
        this.root = root;
        this.button = button;
        this.code1 = code1;
        this.code2 = code2;
        this.code3 = code3;
    }
}
