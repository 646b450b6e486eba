/*
 * STAND-IN for a missing part of the secure keypad SDK ("Likey", com.garrador.likey): takes clicks on the
 * keypad's background so that they do not reach the views behind it.
 */
package listener;

import android.view.View;

public final class IgnoreClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
    }
}
