/*
 * Keeps a TextView's emoji handling in step with one enabled flag. When the flag is on, the
 * transformation method is wrapped in an EmojiTransformationMethod and this helper's
 * EmojiInputFilter is appended to the filters. When it is off, the wrapper is unwrapped and every
 * EmojiInputFilter is removed. G changes the flag and re-applies both, while F re-applies only the
 * transformation.
 */
package app.emoji;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import com.google.android.gms.internal.measurement.u1_2;

public final class EmojiTextViewHelper extends u1_2 {
    /**
     * One filter instance per helper; s looks for it by identity, so it is added at most once.
     */
    public final EmojiInputFilter emojiFilter;
    public boolean enabled;
    public final TextView textView;

    public EmojiTextViewHelper(TextView textView) {
        this.textView = textView;
        this.enabled = true;
        this.emojiFilter = new EmojiInputFilter(textView);
    }

    @Override
    public final void F(boolean z) {
        // false leaves the current transformation method untouched.
        if (z) {
            TextView textView = this.textView;
            TransformationMethod original = textView.getTransformationMethod();
            TransformationMethod wrapped = O(original);
            textView.setTransformationMethod(wrapped);
        }
    }

    @Override
    public final void G(boolean newState) {
        this.enabled = newState;
        TextView textView = this.textView;
        TransformationMethod transform = O(textView.getTransformationMethod());
        textView.setTransformationMethod(transform);
        textView.setFilters(s(textView.getFilters()));
    }

    @Override
    public final TransformationMethod O(TransformationMethod input) {
        if (enabled) {
            // A method that is already wrapped is returned as-is so wrappers never nest, and
            // password transformations are never wrapped.
            if (!(input instanceof EmojiTransformationMethod)
                    && !(input instanceof PasswordTransformationMethod)) {
                return new EmojiTransformationMethod(input);
            }
            return input;
        }
        if (input instanceof EmojiTransformationMethod) {
            // Unwraps one level, back to the method the wrapper was built around.
            return ((EmojiTransformationMethod) input).delegate;
        }
        return input;
    }

    @Override
    public final InputFilter[] s(InputFilter[] input) {
        if (!enabled) {
            // Records the index of every EmojiInputFilter, not only this helper's own. Example:
            // [A, E, B] with E an EmojiInputFilter gives key 1, so the copy below is [A, B].
            SparseArray sparseArray = new SparseArray(1);
            for (int i = 0; i < input.length; i++) {
                InputFilter filter = input[i];
                if (filter instanceof EmojiInputFilter) {
                    sparseArray.put(i, (EmojiInputFilter) filter);
                }
            }
            if (sparseArray.size() != 0) {
                InputFilter[] result = new InputFilter[input.length - sparseArray.size()];
                int count = 0;
                for (int index = 0; index < input.length; index++) {
                    if (sparseArray.indexOfKey(index) < 0) {
                        result[count] = input[index];
                        count++;
                    }
                }
                return result;
            }
            return input;
        }

        int length = input.length;
        for (int i = 0; i < length; i++) {
            if (input[i] == emojiFilter) {
                return input;
            }
        }

        // Example: [A, B] becomes [A, B, emojiFilter], and an empty array becomes just
        // [emojiFilter].
        InputFilter[] result = new InputFilter[input.length + 1];
        System.arraycopy(input, 0, result, 0, length);
        result[length] = emojiFilter;
        return result;
    }

    @Override
    public final boolean v() {
        return enabled;
    }
}
