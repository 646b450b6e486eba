package app.callback;

import com.fendetra.ccia.ui.activity.CertIssueActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the activity's ViewModel factory, store or creation extras, selected by kind.
 */
public final class CertIssueLambda extends Lambda implements Function0 {
    public final int kind;
    public final CertIssueActivity activity;

    public CertIssueLambda(CertIssueActivity certIssueActivity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = certIssueActivity;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 2 and kinds 3 to 5 (and any larger kind) return the same three values, so two
        // lazily built ViewModels can share this one class.
        switch (this.kind) {
            case 0:
                return this.activity.getDefaultViewModelProviderFactory();
            case 1:
                return this.activity.getViewModelStore();
            case 2:
                // lifecycle 2.3.1 has no CreationExtras: the default arguments (the intent's extras) stand for them
                return this.activity.getIntent().getExtras();
            case 3:
                return this.activity.getDefaultViewModelProviderFactory();
            case 4:
                return this.activity.getViewModelStore();
            default:
                // lifecycle 2.3.1 has no CreationExtras: the default arguments (the intent's extras) stand for them
                return this.activity.getIntent().getExtras();
        }
    }
}
