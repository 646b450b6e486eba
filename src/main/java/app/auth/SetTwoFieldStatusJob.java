/*
 * Coroutine body that reports a result held in shared Ref holders to a CertViewModel. After
 * setting progress to 8 it checks the first holder. If that holder is null or empty, it copies the
 * second and third holders into loadingState and resultState, each with null mapped to "". It then
 * picks one message id, clears detailText and sets isVisible to 0. Otherwise the first holder
 * becomes detailText, with another id and isVisible 1. It does not suspend, and its setValue calls
 * need the main thread.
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

public final class SetTwoFieldStatusJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CertViewModel viewModel;
    public final Ref.ObjectRef input;
    /**
     * secondary and tertiary are read only when input is null or empty, and only at run time.
     */
    public final Ref.ObjectRef secondary;
    public final Ref.ObjectRef tertiary;

    public SetTwoFieldStatusJob(CertViewModel certViewModel, Ref.ObjectRef resultHolder, Ref.ObjectRef resultHolder2, Ref.ObjectRef resultHolder3, Continuation continuation) {
        super(2, continuation);
        this.viewModel = certViewModel;
        this.input = resultHolder;
        this.secondary = resultHolder2;
        this.tertiary = resultHolder3;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new SetTwoFieldStatusJob(this.viewModel, this.input, this.secondary, this.tertiary, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SetTwoFieldStatusJob) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        CertViewModel certViewModel = this.viewModel;
        certViewModel.progress.setValue(Integer.valueOf(8));
        CharSequence charSequence = (CharSequence) this.input.element;
        MutableLiveData mutableLiveData = certViewModel.messageText;
        MutableLiveData mutableLiveData2 = certViewModel.isVisible;
        MutableLiveData mutableLiveData3 = certViewModel.detailText;
        if (charSequence == null || charSequence.length() == 0) {
            // For example, a null secondary and a tertiary of "t" store "" in loadingState and "t"
            // in resultState.
            certViewModel.loadingState.setValue((String) this.secondary.element != null ? (String) this.secondary.element : "");
            certViewModel.resultState.setValue((String) this.tertiary.element != null ? (String) this.tertiary.element : "");
            mutableLiveData.setValue(new Integer(2131951963));
            mutableLiveData3.setValue(null);
            mutableLiveData2.setValue(new Integer(0));
        } else {
            // On this branch loadingState and resultState keep whatever values they already held.
            mutableLiveData.setValue(Integer.valueOf(2131951957));
            mutableLiveData3.setValue(this.input.element);
            mutableLiveData2.setValue(new Integer(1));
        }
        return Unit.INSTANCE;
    }
}
