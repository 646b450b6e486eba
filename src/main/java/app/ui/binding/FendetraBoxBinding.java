package app.ui.binding;

import android.widget.Button;
import android.widget.ScrollView;

/**
 * The views of SignFendetraFragment's layout (fendetra_box): the ScrollView root and its ten
 * buttons, in the order the fragment looks them up.
 */
public final class FendetraBoxBinding {
    public final ScrollView root;
    public final Button btnHowToUse;
    public final Button btnGuide;
    public final Button btnIssue;
    public final Button btnManage;
    public final Button btnImport1;
    public final Button btnImport2;
    public final Button btnExport1;
    public final Button btnExport2;
    public final Button btnRevoke;
    public final Button btnRenew;

    public FendetraBoxBinding(ScrollView root, Button btnHowToUse, Button btnGuide, Button btnIssue, Button btnManage,
                              Button btnImport1, Button btnImport2, Button btnExport1, Button btnExport2,
                              Button btnRevoke, Button btnRenew) {
        this.root = root;
        this.btnHowToUse = btnHowToUse;
        this.btnGuide = btnGuide;
        this.btnIssue = btnIssue;
        this.btnManage = btnManage;
        this.btnImport1 = btnImport1;
        this.btnImport2 = btnImport2;
        this.btnExport1 = btnExport1;
        this.btnExport2 = btnExport2;
        this.btnRevoke = btnRevoke;
        this.btnRenew = btnRenew;
    }
}
