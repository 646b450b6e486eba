/*
 * Creates view models on request, but only for classes that have a registered initializer. The
 * requested Java class is converted to its Kotlin class, and the registered initializers are
 * searched for one with an equal clazz. When one is found, the model comes from
 * DefaultViewModelCreator applied to the given extras. An unmatched class, or a null result from
 * that creator, ends in an IllegalArgumentException.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Arrays;

import lifecycle.DefaultViewModelCreator;

import kotlin.jvm.internal.Intrinsics;
import internal.KotlinClass;
import app.internal.ReflectionFactory;
import util.Base64Util;

public final class ViewModelInitializerFactory implements ViewModelProvider.Factory {

    public final ViewModelInitializer[] initializers;

    public ViewModelInitializerFactory(ViewModelInitializer... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public final ViewModel create(Class cls, ViewModelExtras viewModelExtras) {
        KotlinClass clazz = ReflectionFactory.getOrCreateKotlinClass(cls);
        ViewModelInitializer[] all = this.initializers;
        // The search runs over a shallow copy of the array; the initializer objects are still
        // shared.
        ViewModelInitializer[] initializers = (ViewModelInitializer[]) Arrays.copyOf(all, all.length);
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        ViewModel viewModel = null;
        ViewModelInitializer viewModelInitializer = null;
        for (ViewModelInitializer candidate : initializers) {
            // The first matching initializer wins, so later entries for the same class are never
            // reached.
            if (candidate.clazz.equals(clazz)) {
                viewModelInitializer = candidate;
                break;
            }
        }
        if (viewModelInitializer != null) {
            // The matched initializer only permits creation here; the instance itself is built
            // from the extras by the shared creator.
            viewModel = (ViewModel) DefaultViewModelCreator.INSTANCE.invoke(viewModelExtras);
        }
        if (viewModel != null) {
            return viewModel;
        }
        // Reached both when no initializer matched and when the creator returned null.
        throw new IllegalArgumentException(("No initializer set for given class " + Base64Util.canonicalName(clazz)).toString());
    }
}
