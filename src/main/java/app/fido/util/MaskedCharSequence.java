/*
 * Read-only view over a source text. Its length and sub-ranges follow the source, but every
 * character it reports is the same dot.
 */
package app.fido.util;

import kotlin.jvm.internal.Intrinsics;

public final class MaskedCharSequence implements CharSequence {
    public final CharSequence source;

    public MaskedCharSequence(CharSequence source) {
        Intrinsics.checkNotNullParameter(source, "source");
        this.source = source;
    }

    @Override
    public char charAt(int i) {
        // 9679 is U+25CF BLACK CIRCLE, returned for every index.
        return (char) 9679;
    }

    @Override
    public int length() {
        // The length follows the source, so cursor positions and layout match the typed text.
        return this.source.length();
    }

    @Override
    public CharSequence subSequence(int i, int i2) {
        // subSequence returns a masked view of the requested source range.
        return new MaskedCharSequence(this.source.subSequence(i, i2));
    }
}
