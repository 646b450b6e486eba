/*
 * Resolves the UTF-8 charset once, at class load, and exposes it as UTF8. Five other standard
 * charsets are looked up and null-checked but not kept.
 */
package text;

import kotlin.jvm.internal.Intrinsics;
import java.nio.charset.Charset;

public abstract class Charsets {

    public static final Charset UTF8;

    static {
        Charset forName = Charset.forName("UTF-8");
        Intrinsics.checkNotNullExpressionValue(forName, "forName(...)");
        UTF8 = forName;
        // These lookups run only for their checks, and each named charset is one that every Java
        // platform must support.
        Intrinsics.checkNotNullExpressionValue(Charset.forName("UTF-16"), "forName(...)");
        Intrinsics.checkNotNullExpressionValue(Charset.forName("UTF-16BE"), "forName(...)");
        Intrinsics.checkNotNullExpressionValue(Charset.forName("UTF-16LE"), "forName(...)");
        Intrinsics.checkNotNullExpressionValue(Charset.forName("US-ASCII"), "forName(...)");
        Intrinsics.checkNotNullExpressionValue(Charset.forName("ISO-8859-1"), "forName(...)");
    }

}
