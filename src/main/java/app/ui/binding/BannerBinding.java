package app.ui.binding;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * View binding of TermsActivity's layout (2131492909), written from its caller: the root, the app
 * bar binding and the WebView.
 */
public final class BannerBinding {
    public final ConstraintLayout rootView;
    public final Object toolbar;
    public final Object webView;
    public final int kind;

    public BannerBinding(ConstraintLayout rootView, Object toolbar, Object webView, int kind) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.webView = webView;
        this.kind = kind;
    }
}
