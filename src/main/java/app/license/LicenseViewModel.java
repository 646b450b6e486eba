/*
 * ViewModel that keeps LoadResultCoroutine entries in a SparseObjectArray and releases all of them
 * when the model is cleared.
 */
package app.license;

import androidx.lifecycle.ViewModel;

import fragment.ViewModelFactory;

import collection.SparseObjectArray;

public class LicenseViewModel extends ViewModel {
    public static final ViewModelFactory DEFAULT_FACTORY = new ViewModelFactory(1);
    public final SparseObjectArray observers = new SparseObjectArray(0);
    public boolean cleared = false;

    /**
     * Destroys each value first, then empties the array in place by nulling its slots and
     * resetting count and garbage; a stored value of any other type would throw
     * ClassCastException.
     */
    @Override
    public final void onCleared() {
        SparseObjectArray observers = this.observers;
        int count = observers.size();
        for (int i = 0; i < count; i++) {
            ((LoadResultCoroutine) observers.valueAt(i)).destroy();
        }
        // Empty the array in place
        int size = observers.count;
        Object[] values = observers.values;
        for (int j = 0; j < size; j++) {
            values[j] = null;
        }
        observers.count = 0;
        observers.garbage = false;
    }
}
