package app.ui.binding;

import android.widget.Button;
import android.widget.ScrollView;

/**
 * View binding of SignBioFragment's layout (fragment_signbio): the PC-connect button and the two
 * guide buttons.
 */
public final class FragmentSignbioBinding {
    public final ScrollView rootView;
    public final Button buttonPcConnect;
    public final Button buttonGuide1;
    public final Button buttonGuide2;

    public FragmentSignbioBinding(ScrollView rootView, Button buttonPcConnect, Button buttonGuide1, Button buttonGuide2) {
        this.rootView = rootView;
        this.buttonPcConnect = buttonPcConnect;
        this.buttonGuide1 = buttonGuide1;
        this.buttonGuide2 = buttonGuide2;
    }
}
