/*
 * Builds, shows and tracks a popup for a MenuBuilder anchored to a view. getPopup creates the
 * popup lazily, choosing the cascading or the standard kind from the display size, and copies the
 * helper's settings into it. The popup is cached until onDismiss drops it, so settings changed
 * after that only apply to the next one. showAt positions the popup relative to the anchor and
 * shows it.
 */
package app.menu;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class MenuPopupHelper {
    public final Context context;
    public final MenuBuilder menu;
    public final boolean overlapAnchor;
    public View anchorView;
    public final int popupStyle;
    public boolean forceShowIcon;
    public CertMoveFragmentAlt callback;
    public MenuPopup popup;
    public DismissListener onDismissListener;
    public int gravity;
    /**
     * Created once in the constructor and attached to every popup built here.
     */
    public final DismissListener internalDismissListener;

    public MenuPopupHelper(int popupStyle, Context context, View anchorView, MenuBuilder menu, boolean overlapAnchor) {
        gravity = 8388611;
        internalDismissListener = new DismissListener(this);
        this.context = context;
        this.menu = menu;
        this.anchorView = anchorView;
        this.overlapAnchor = overlapAnchor;
        this.popupStyle = popupStyle;
    }

    public final MenuPopup getPopup() {
        if (popup == null) {
            MenuPopup popup;
            Context context = this.context;
            // getRealSize reports the full display size, including areas that system bars cover.
            Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            // Wide screens get the cascading popup, narrow ones the standard popup
            if (Math.min(point.x, point.y) >= context.getResources().getDimensionPixelSize(2131165206)) {
                popup = new CascadingMenuPopup(this.context, this.anchorView, this.popupStyle, this.overlapAnchor);
            } else {
                popup = new StandardMenuPopup(this.popupStyle, this.context, this.anchorView, this.menu, this.overlapAnchor);
            }
            // callback, gravity, forceShowIcon and anchorView are read only here, when the popup
            // is first built.
            popup.addMenu(this.menu);
            popup.setOnDismissListener(this.internalDismissListener);
            popup.setAnchorView(this.anchorView);
            popup.setCallback(this.callback);
            popup.setForceShowIcon(this.forceShowIcon);
            popup.setGravity(this.gravity);
            this.popup = popup;
        }
        return this.popup;
    }

    public final boolean isShowing() {
        ShowableMenu popup = this.popup;
        // False before the first show and after a dismissal, because popup is null then.
        return popup != null && popup.isShowing();
    }

    public void onDismiss() {
        // Dropping the cached popup makes the next getPopup build a fresh one with the current
        // settings.
        this.popup = null;
        DismissListener listener = this.onDismissListener;
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * With useOffsets false, x and y are ignored and the popup shows without offsets or epicenter.
     */
    public final void showAt(int x, int y, boolean useOffsets, boolean overrideAnchor) {
        MenuPopup popup = getPopup();
        popup.setShowTitle(overrideAnchor);
        if (useOffsets) {
            // When the resolved horizontal gravity is right, x is moved left by the anchor's width
            // before it is used as the offset and the epicenter centre.
            if ((Gravity.getAbsoluteGravity(this.gravity, this.anchorView.getLayoutDirection()) & 7) == 5) {
                x -= this.anchorView.getWidth();
            }
            popup.setHorizontalOffset(x);
            popup.setVerticalOffset(y);
            // Half of 48 dp in pixels, truncated: at density 2.75 this is 66, so the epicenter is
            // a 132-pixel square centred on (x, y).
            int dimensionPixelSize = (int) ((this.context.getResources().getDisplayMetrics().density * 48.0f) / 2.0f);
            popup.epicenterBounds = new Rect(x - dimensionPixelSize,  y - dimensionPixelSize, x + dimensionPixelSize, y + dimensionPixelSize);
        }
        popup.show();
    }
}
