/*
 * Coroutine body that publishes either an input value or sign data to a CertViewModel. After
 * setting progress to 8 it reads two shared Ref holders. When the first holder is null or empty,
 * the second is stored in signData, with null mapped to "". It is also shown behind a fixed label
 * in detailText, with isVisible 0. Otherwise the first holder is shown as detailText with
 * isVisible 1. Each branch sets its own message id, and the job needs the main thread for
 * setValue.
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

public final class SetPairStatusJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CertViewModel viewModel;
    public final Ref.ObjectRef input;
    /**
     * Consulted only when input is null or empty.
     */
    public final Ref.ObjectRef fallback;

    public SetPairStatusJob(CertViewModel certViewModel, Ref.ObjectRef resultHolder, Ref.ObjectRef resultHolder2, Continuation continuation) {
        super(2, continuation);
        this.viewModel = certViewModel;
        this.input = resultHolder;
        this.fallback = resultHolder2;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new SetPairStatusJob(this.viewModel, this.input, this.fallback, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SetPairStatusJob) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        CertViewModel certViewModel = this.viewModel;
        certViewModel.progress.setValue(Integer.valueOf(8));
        CharSequence charSequence = (CharSequence) this.input.element;
        Ref.ObjectRef resultHolder = this.fallback;
        MutableLiveData mutableLiveData = certViewModel.isVisible;
        MutableLiveData mutableLiveData2 = certViewModel.detailText;
        MutableLiveData mutableLiveData3 = certViewModel.messageText;
        if (charSequence == null || charSequence.length() == 0) {
            // signData is written only in this branch, so a non-empty input leaves its previous
            // value in place.
            MutableLiveData mutableLiveData4 = certViewModel.signData;
            String str = (String) resultHolder.element;
            if (str == null) {
                str = "";
            }
            mutableLiveData4.setValue(str);
            mutableLiveData3.setValue(new Integer(2131952164));
            // Concatenates the raw element rather than the ""-substituted copy; a fallback of "s1"
            // gives the label followed by s1.
            mutableLiveData2.setValue("전자서명 데이터: " + ((String) resultHolder.element));
            mutableLiveData.setValue(new Integer(0));
        } else {
            mutableLiveData3.setValue(Integer.valueOf(2131952160));
            // The input element is stored as it is, without a cast to String.
            mutableLiveData2.setValue(this.input.element);
            mutableLiveData.setValue(new Integer(1));
        }
        return Unit.INSTANCE;
    }
}
