/*
 * Text watcher that, after each edit, refreshes the owning text input layout. It also tracks the
 * edit text's line count so that the minimum height can be put back when lines are removed.
 */
package textinput;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public final class LineCountWatcher implements TextWatcher {

    public final TextInputLayout textInputLayout;
    public final EditText editText;
    public int lastLineCount;

    public LineCountWatcher(TextInputLayout textInputLayout, EditText editText) {
        this.textInputLayout = textInputLayout;
        this.editText = editText;
        // The first edit is compared against the line count taken here at construction.
        lastLineCount = editText.getLineCount();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        TextInputLayout tiL = textInputLayout;
        tiL.u(!tiL.N0, false);
        if (tiL.k) tiL.n(s);
        if (tiL.F_3) tiL.v(s);
        int lineCount = editText.getLineCount();
        // For example, going from 3 lines to 2 resets the minimum height to the layout's G0 value,
        // while going from 2 to 3 only records the new count.
        if (lineCount != lastLineCount) {
            // Restore the original minimum height when lines were removed
            if (lineCount < lastLineCount && editText.getMinimumHeight() != tiL.G0) {
                editText.setMinimumHeight(tiL.G0);
            }
            // Recorded on any change, growing or shrinking, so the next edit compares against the
            // latest count.
            lastLineCount = lineCount;
        }
    }
}
