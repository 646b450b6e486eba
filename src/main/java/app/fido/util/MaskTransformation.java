/*
 * Password-style transformation that draws every character of a field as a dot, by wrapping the
 * field's text in a MaskedCharSequence.
 */
package app.fido.util;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class MaskTransformation extends PasswordTransformationMethod {
    @Override // android.text.method.PasswordTransformationMethod, android.text.method.TransformationMethod
    public CharSequence getTransformation(CharSequence source, View view) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(view, "view");
        return new MaskedCharSequence(source);
    }
}
