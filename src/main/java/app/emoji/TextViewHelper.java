/*
 * Guards an EmojiTextViewHelper so that it is used only once an EmojiCompat instance exists.
 * Before that, transformations and filters pass through unchanged.
 */
package app.emoji;

import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.widget.TextView;

import com.google.android.gms.internal.measurement.u1_2;

import core.EmojiCompat;

public final class TextViewHelper extends u1_2 {
    public final EmojiTextViewHelper helper;

    public TextViewHelper(TextView textView) {
        helper = new EmojiTextViewHelper(textView);
    }

    @Override
    public final void F(boolean z) {
        if (EmojiCompat.instance != null) {
            helper.F(z);
        }
    }

    @Override
    public final void G(boolean newState) {
        if (EmojiCompat.instance != null) {
            helper.G(newState);
        } else {
            // Without EmojiCompat only the flag is stored, so later calls that reach the helper
            // apply the requested state.
            helper.enabled = newState;
        }
    }

    @Override
    public final TransformationMethod O(TransformationMethod method) {
        if (EmojiCompat.instance != null) {
            return helper.O(method);
        }
        return method;
    }

    @Override
    public final InputFilter[] s(InputFilter[] filters) {
        if (EmojiCompat.instance != null) {
            return helper.s(filters);
        }
        return filters;
    }

    @Override
    public final boolean v() {
        // Reports the stored flag whether or not EmojiCompat exists.
        return helper.enabled;
    }
}
