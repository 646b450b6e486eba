package toolbar;

import android.view.View;

import com.fendetra.ccia.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * View binding of the ccia screens' app bar include (layout ccia_app_bar, included as id
 * 2131296342): the bar and its MaterialToolbar.
 */
public final class AppBarBinding {
    public final View rootView;
    public final MaterialToolbar toolbar;

    public AppBarBinding(View rootView, MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    public static AppBarBinding bind(View view) {
        MaterialToolbar toolbar = view.findViewById(R.id.ccia_toolbar);
        if (toolbar == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.ccia_toolbar)));
        }
        return new AppBarBinding(view, toolbar);
    }
}
