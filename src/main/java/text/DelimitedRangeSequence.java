/*
 * Bundles an input text, a start index, a limit and an IndexOfAnyFinder as a lazy sequence. The
 * finder reports the index and length of the next delimiter, and DelimitedRangeIterator does the
 * stepping.
 */
package text;

import kotlin.jvm.internal.Intrinsics;
import java.util.Iterator;
import sequences.LazySequence;

public final class DelimitedRangeSequence implements LazySequence {
    public final CharSequence input;
    public final int limit;
    public final IndexOfAnyFinder getNextMatch;
    public final int startIndex;

    public DelimitedRangeSequence(CharSequence charSequence, int startIndex, int limit, IndexOfAnyFinder indexOfAnyFinder) {
        Intrinsics.checkNotNullParameter(charSequence, "input");
        this.input = charSequence;
        this.startIndex = startIndex;
        this.limit = limit;
        this.getNextMatch = indexOfAnyFinder;
    }

    @Override
    public final Iterator iterator() {
        // Each call builds a fresh iterator handed this sequence, so separate iterations never
        // share iterator objects.
        return new DelimitedRangeIterator(this);
    }
}
