package binding;

import androidx.constraintlayout.widget.ConstraintLayout;

/** View binding of ccia FidoActivity's screen: its root and the app bar include. */
public final class ActivityFidoBinding {
    public final ConstraintLayout root;
    public final Object toolbarLayout;

    public ActivityFidoBinding(ConstraintLayout root, Object toolbarLayout) {
        this.root = root;
        this.toolbarLayout = toolbarLayout;
    }
}
