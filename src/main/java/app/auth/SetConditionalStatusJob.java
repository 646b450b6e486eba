/*
 * Coroutine body that pushes a result into a CertViewModel's LiveData fields. It reads two shared
 * Ref holders when it runs. When the first holder is null or empty, the second is copied into
 * statusState. Only when enabled is true does it also set messageText, detailText and isVisible to
 * one of two states. It runs straight through without suspending and returns Unit, and since it
 * calls LiveData.setValue it has to run on the main thread.
 */
package app.auth;

import kotlin.coroutines.Continuation;
import androidx.lifecycle.MutableLiveData;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.CoroutineScope;

public final class SetConditionalStatusJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CertViewModel viewModel;
    /**
     * The holders are read only inside invokeSuspend, so values the caller writes after
     * construction but before the job runs are seen.
     */
    public final Ref.ObjectRef input;
    public final Ref.ObjectRef fallback;
    /**
     * When false, only progress and, for empty input, statusState are changed.
     */
    public final boolean enabled;

    public SetConditionalStatusJob(CertViewModel certViewModel, Ref.ObjectRef resultHolder, Ref.ObjectRef resultHolder2, boolean z, Continuation continuation) {
        super(2, continuation);
        this.viewModel = certViewModel;
        this.input = resultHolder;
        this.fallback = resultHolder2;
        this.enabled = z;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new SetConditionalStatusJob(this.viewModel, this.input, this.fallback, this.enabled, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Builds a fresh instance through create and runs it at once with Unit as the resume
        // value.
        return ((SetConditionalStatusJob) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure, before any LiveData is written.
        ResultKt.throwOnFailure(result);
        CertViewModel certViewModel = this.viewModel;
        // Set before any branch, so progress becomes 8 on every run whatever the input.
        certViewModel.progress.setValue(Integer.valueOf(8));
        CharSequence charSequence = (CharSequence) this.input.element;
        Ref.ObjectRef resultHolder = this.fallback;
        // Null and "" are treated alike; for example, input "" with a null fallback stores "" in
        // statusState.
        if (charSequence == null || charSequence.length() == 0) {
            MutableLiveData mutableLiveData = certViewModel.statusState;
            String str = (String) resultHolder.element;
            if (str == null) {
                str = "";
            }
            mutableLiveData.setValue(str);
        }
        if (this.enabled) {
            CharSequence charSequence2 = (CharSequence) this.input.element;
            MutableLiveData mutableLiveData = certViewModel.messageText;
            MutableLiveData mutableLiveData2 = certViewModel.isVisible;
            MutableLiveData mutableLiveData3 = certViewModel.detailText;
            if (charSequence2 == null || charSequence2.length() == 0) {
                mutableLiveData.setValue(new Integer(2131952186));
                // Concatenates the raw fallback element, not the ""-substituted copy; a fallback
                // of "abc" gives the label followed by abc.
                mutableLiveData3.setValue("R값: " + ((String) resultHolder.element));
                mutableLiveData2.setValue(new Integer(0));
            } else {
                mutableLiveData.setValue(Integer.valueOf(2131952187));
                mutableLiveData3.setValue(this.input.element);
                mutableLiveData2.setValue(new Integer(1));
            }
        }
        return Unit.INSTANCE;
    }
}
