/*
 * Holds the views of a certificate management layout: a root kept as Object, a header view, a
 * footer view and seven text views, all set once in the constructor.
 */
package app.ui.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class CertManageBinding {
    /**
     * Typed as Object, so callers cast it to whatever view type they expect.
     */
    public final Object root;
    public final View headerView;
    public final View footerView;
    public final TextView text1;
    public final TextView text2;
    public final TextView text3;
    public final TextView text4;
    public final TextView text5;
    public final TextView text6;
    public final TextView text7;

    public CertManageBinding(ViewGroup viewGroup, Object root, View headerView, View footerView,
                             TextView text1, TextView text2, TextView text3, TextView text4,
                             TextView text5, TextView text6, TextView text7) {
        this.root = root;
        this.headerView = headerView;
        this.footerView = footerView;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
        this.text5 = text5;
        this.text6 = text6;
        this.text7 = text7;
    }
}
