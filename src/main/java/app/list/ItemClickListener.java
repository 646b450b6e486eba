/*
 * Receives the clicked view and its adapter position from a list row.
 */
package app.list;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
