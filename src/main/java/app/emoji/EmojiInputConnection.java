/*
 * Wraps an editor's InputConnection so that deletions requested by the input method go first
 * through ConfigType.deleteText on the EditText's editable text. Only when that call returns false
 * does the request fall through to the wrapped connection. At construction, an EmojiCompat
 * instance with load state 1 and non-null editor info cause two keys to be written into the editor
 * extras for the input method to read: the emoji metadata version and a replaceAll flag of false.
 */
package app.emoji;

import config.ConfigType;
import core.EmojiCompat;
import core.EmojiMetadataHolder;
import metadata.EmojiMetadataList;
import flatbuffer.FlatTable;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import java.nio.ByteBuffer;

public final class EmojiInputConnection extends InputConnectionWrapper {
    public final ConfigType deleter;
    public final EditText editText;

    public EmojiInputConnection(EditText editText, InputConnection inputConnection,
                                EditorInfo editorInfo) {
        // false is passed as InputConnectionWrapper's mutable flag; every call not overridden here
        // goes straight to the given connection.
        super(inputConnection, false);
        ConfigType configType = new ConfigType(13);
        this.editText = editText;
        this.deleter = configType;
        // The extras are written only when an instance exists and its load state is 1; otherwise
        // the editor info is left untouched.
        if (EmojiCompat.instance != null) {
            EmojiCompat emojiCompat = EmojiCompat.getInstance();
            if (emojiCompat.getLoadState() == 1 && editorInfo != null) {
                // Extras may be null, so a Bundle is created before any key is written into it.
                if (editorInfo.extras == null) {
                    editorInfo.extras = new Bundle();
                }
                EmojiMetadataHolder metadataHolder = emojiCompat.metadataHolder;
                // getClass() calls like this one only force a NullPointerException when the
                // reference is null.
                metadataHolder.getClass();
                BaseBundle extras = editorInfo.extras;
                // Metadata version is the first field of the flatbuffer table, 0 when absent
                FlatTable metadataList = (EmojiMetadataList) metadataHolder.metadataList.source;
                int versionOffset = metadataList.offset(4);
                // The absolute getInt reads at the field offset plus the table's position in the
                // buffer and leaves the buffer's own position unchanged.
                extras.putInt(
                        "android.support.text.emoji.emojiCompat_metadataVersion",
                        versionOffset != 0
                                ? ((ByteBuffer) metadataList.buffer).getInt(versionOffset + metadataList.position)
                                : 0);
                BaseBundle replaceAllExtras = editorInfo.extras;
                metadataHolder.config.getClass();
                // The replaceAll flag is written as false whatever the config holds.
                replaceAllExtras.putBoolean(
                        "android.support.text.emoji.emojiCompat_replaceAll",
                        false);
            }
        }
    }

    @Override
    public final boolean deleteSurroundingText(int i, int i2) {
        Editable editableText = editText.getEditableText();
        deleter.getClass();
        // The arguments are lengths before and after the cursor, and false counts them in chars; a
        // true result ends the call, otherwise the wrapped connection performs the deletion.
        return ConfigType.deleteText(this, editableText, i, i2, false)
                || super.deleteSurroundingText(i, i2);
    }

    @Override
    public final boolean deleteSurroundingTextInCodePoints(int i, int i2) {
        Editable editableText = editText.getEditableText();
        deleter.getClass();
        // Same path as the char-based delete, with true so the lengths are taken as code points.
        return ConfigType.deleteText(this, editableText, i, i2, true)
                || super.deleteSurroundingTextInCodePoints(i, i2);
    }
}
