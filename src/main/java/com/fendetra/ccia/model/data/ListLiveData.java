/*
 * A MutableLiveData backed by one internal ArrayList. Each mutator changes that list and then
 * calls setValue with the same list object, so observers are notified after every change.
 */
package com.fendetra.ccia.model.data;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ListLiveData<T> extends MutableLiveData<List<T>> {
    private final List<T> temp = new ArrayList();

    /**
     * Observers start with an empty list, never null.
     */
    public ListLiveData() {
        setValue(this.temp);
    }

    public final void add(T item) {
        this.temp.add(item);
        setValue(this.temp);
    }

    public final void addAll(List<? extends T> items) {
        this.temp.addAll(items);
        setValue(this.temp);
    }

    public final void clear() {
        this.temp.clear();
        setValue(this.temp);
    }

    /**
     * Removes by index and throws on a position outside the list.
     */
    public final void remove(int position) {
        this.temp.remove(position);
        setValue(this.temp);
    }

    public final void addAll(T[] items) {
        this.temp.addAll(Arrays.asList(items));
        setValue(this.temp);
    }

    /**
     * Removes the first equal element and changes nothing if it is absent, though observers are
     * still notified.
     */
    public final void remove(T item) {
        this.temp.remove(item);
        setValue(this.temp);
    }
}
