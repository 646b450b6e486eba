package app.fido.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendetra.ccia.R;
import com.seltavel.cloud.ISecureData;

import java.util.Arrays;

/**
 * Two roles under one name, as its callers use it (the decompiler merged them): the view binding of
 * PhoneAuthCodeFragment (layout phone_auth_code_fragment), and the ISecureData holder that the cloud
 * export hands to the client (ToolbarHolder builds it with a kind). The callers show no protection
 * scheme for the key material, so the holder passes the bytes through as copies.
 */
public final class ButtonPanelBinding implements ISecureData {
    public final LinearLayout root;
    public final Button button;
    public final TextView authCodeText;
    public final TextView timerText;
    public final int kind;

    public ButtonPanelBinding(int kind) {
        this.kind = kind;
        this.root = null;
        this.button = null;
        this.authCodeText = null;
        this.timerText = null;
    }

    private ButtonPanelBinding(LinearLayout root, Button button, TextView authCodeText, TextView timerText) {
        this.kind = -1;
        this.root = root;
        this.button = button;
        this.authCodeText = authCodeText;
        this.timerText = timerText;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static ButtonPanelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.phone_auth_code_fragment, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return new ButtonPanelBinding((LinearLayout) view, view.findViewById(R.id.button),
                view.findViewById(R.id.auth_code_text), view.findViewById(R.id.timer_text));
    }

    @Override
    public byte[] setData(byte[] data) {
        return data == null ? null : Arrays.copyOf(data, data.length);
    }

    @Override
    public byte[] getData(byte[] data) {
        return data == null ? null : Arrays.copyOf(data, data.length);
    }
}
