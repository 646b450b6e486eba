/*
 * Searches a character sequence for the lowest index, at or after a start, where any of a list of
 * string delimiters matches. It reports that index together with the matched delimiter's length.
 * It is a two-argument function (super(2)) that takes the text and the start as plain Objects.
 */
package text;

import kotlin.jvm.internal.Intrinsics;
import app.internal.Lambda;
import common.Pair;
import functions.CoroutineFunction;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import ranges.IndexRange;
import ranges.IntProgression;

public final class IndexOfAnyFinder extends Lambda implements CoroutineFunction {
    /**
     * Each element is cast to String when used, so the list must hold only strings.
     */
    public final List delimiters;
    public final boolean ignoreCase;

    public IndexOfAnyFinder(List delimiters, boolean ignoreCase) {
        super(2);
        this.delimiters = delimiters;
        this.ignoreCase = ignoreCase;
    }

    // Finds the first delimiter at or after the start index; returns (index, delimiter length) or null
    @Override
    public final Object invoke(Object receiver, Object start) {
        Pair pair = null;
        CharSequence charSequence = (CharSequence) receiver;
        int intValue = ((Number) start).intValue();
        Intrinsics.checkNotNullParameter(charSequence, "$this$$receiver");
        List list = this.delimiters;
        // A single delimiter matched case-sensitively takes the indexOf path below. Ignoring case,
        // or any other list size, scans position by position.
        if (this.ignoreCase || list.size() != 1) {
            // A negative start is clamped to 0 before scanning, so a start of -3 scans from index
            // 0.
            intValue = intValue < 0 ? 0 : intValue;
            IntProgression intProgression = new IndexRange(intValue, charSequence.length(), 1);
            int last = intProgression.last;
            // String input uses the String region-match helper and other CharSequences the
            // char-wise one. Both run the same scan.
            if (charSequence instanceof String) {
                if (intValue <= last) {
                    int index = intValue;
                    search:
                    while (true) {
                        // At each index the delimiters are tried in list order and the first that
                        // matches wins. With ["ab","a"] at a position holding "ab", "ab" is chosen
                        // and its length 2 is reported.
                        Iterator it = list.iterator();
                        while (it.hasNext()) {
                            String delimiter = (String) it.next();
                            String string = (String) charSequence;
                            if (StringUtils.regionMatchesString(0, index, delimiter.length(), delimiter, string, this.ignoreCase)) {
                                pair = new Pair(Integer.valueOf(index), delimiter);
                                break search;
                            }
                        }
                        // Checking before the increment stops the scan at last without stepping
                        // past it.
                        if (index == last) {
                            break;
                        }
                        index++;
                    }
                }
            } else {
                if (intValue <= last) {
                    int index = intValue;
                    search:
                    while (true) {
                        Iterator it = list.iterator();
                        while (it.hasNext()) {
                            String delimiter = (String) it.next();
                            if (StringUtils.regionMatchesChars(delimiter, 0, charSequence, index, delimiter.length(), this.ignoreCase)) {
                                pair = new Pair(Integer.valueOf(index), delimiter);
                                break search;
                            }
                        }
                        if (index == last) {
                            break;
                        }
                        index++;
                    }
                }
            }
        } else {
            // This branch runs only when the list has exactly one element and case is not ignored,
            // so both size checks repeat what the branch condition already ensures.
            int size = list.size();
            if (size == 0) {
                throw new NoSuchElementException("List is empty.");
            }
            if (size != 1) {
                throw new IllegalArgumentException("List has more than one element.");
            }
            String delimiter = (String) list.get(0);
            int indexOf$default = StringUtils.indexOf$default(charSequence, delimiter, intValue, false, 4);
            Integer valueOf = Integer.valueOf(indexOf$default);
            // A result below zero means the delimiter was not found, and it yields null.
            pair = indexOf$default >= 0 ? new Pair(valueOf, delimiter) : null;
        }
        if (pair != null) {
            // The matched delimiter is replaced by its length, so ", " found at index 5 returns
            // Pair(5, 2).
            return new Pair(pair.first, Integer.valueOf(((String) pair.second).length()));
        }
        return null;
    }
}
