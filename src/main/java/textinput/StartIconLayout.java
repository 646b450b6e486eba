/*
 * Horizontal strip at the start edge of a TextInputLayout that holds an icon button followed by a
 * prefix text view. The constructor inflates the icon and applies tint, tint mode, drawable,
 * description, checkable flag, size and scale type from the binding's typed array. It then styles
 * the prefix text and adds both children. setStartIconDrawable drives setIconVisible, which
 * re-pads the prefix and recomputes the strip's visibility through updateVisibility.
 * getOffsetWidth reports the horizontal space the strip takes before the text begins.
 */
package textinput;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.internal.measurement.x1_2;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import icons.UtilHelper;
import app.fido.util.ButtonPanelBinding;
import viewutil.ViewHelper;
import widget.CompatTextView;

public final class StartIconLayout extends LinearLayout {
    public final TextInputLayout textInputLayout;
    public ColorStateList iconTint;
    public final CheckableImageButton endIconView;
    public View.OnLongClickListener endIconLongClickListener;
    public final CompatTextView prefixTextView;
    public int iconMinSize;
    public PorterDuff.Mode iconTintMode;
    public ImageView.ScaleType iconScaleType;
    public CharSequence prefixText;
    public boolean hintEnabled;

    public StartIconLayout(TextInputLayout textInputLayout, ButtonPanelBinding viewerTopBar) {
        super(textInputLayout.getContext());
        this.textInputLayout = textInputLayout;
        // The strip starts GONE; updateVisibility at the end of the constructor decides its real
        // visibility.
        setVisibility(8);
        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        endIconView = (CheckableImageButton) LayoutInflater.from(getContext()).inflate(2131492935, this, false);
        prefixTextView = new CompatTextView(getContext(), null);
        // When x1_2.q returns true for this context, the icon's end margin is zeroed, which also
        // drops that margin from getOffsetWidth.
        if (x1_2.q(getContext())) {
            ((ViewGroup.MarginLayoutParams) endIconView.getLayoutParams()).setMarginEnd(0);
        }
        // Clear the icon's click listeners and refresh its clickable state
        View.OnLongClickListener originalStartIconOnLongClickListener = this.endIconLongClickListener;
        endIconView.setOnClickListener(null);
        UtilHelper.updateIconClickable(endIconView, originalStartIconOnLongClickListener);
        this.endIconLongClickListener = null;
        endIconView.setOnLongClickListener(null);
        UtilHelper.updateIconClickable(endIconView, null);
        TypedArray a = (TypedArray) viewerTopBar.typedArray;
        // Each attribute is applied only when present, so missing ones keep the field defaults.
        if (a.hasValue(69)) {
            iconTint = x1_2.m(getContext(), viewerTopBar, 69);
        }
        if (a.hasValue(70)) iconTintMode = ViewHelper.parseTintMode(a.getInt(70, -1), null);
        if (a.hasValue(66)) {
            // Tint and tint mode must be read before this call, because setStartIconDrawable
            // applies them immediately.
            setStartIconDrawable(viewerTopBar.getDrawable(66));
            if (a.hasValue(65)) {
                CharSequence contentDescription = a.getText(65);
                if (endIconView.getContentDescription() != contentDescription) {
                    endIconView.setContentDescription(contentDescription);
                }
            }
            // Description and checkable flag are applied only with a drawable; checkable defaults
            // to true.
            endIconView.setCheckable(a.getBoolean(64, true));
        }
        // The size falls back to a dimension resource, and a negative value is rejected.
        int startIconSize = a.getDimensionPixelSize(67, getResources().getDimensionPixelSize(2131165899));
        if (startIconSize < 0) {
            throw new IllegalArgumentException("startIconSize cannot be less than 0");
        }
        // iconMinSize starts at 0, so a size of 0 leaves the icon's minimum width and height
        // untouched, while 40 sets both to 40.
        if (startIconSize != iconMinSize) {
            iconMinSize = startIconSize;
            endIconView.setMinimumWidth(startIconSize);
            endIconView.setMinimumHeight(startIconSize);
        }
        if (a.hasValue(68))
            endIconView.setScaleType(iconScaleType = UtilHelper.toScaleType(a.getInt(68, -1)));
        prefixTextView.setVisibility(GONE);
        prefixTextView.setId(2131296865);
        prefixTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        prefixTextView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        prefixTextView.setTextAppearance(a.getResourceId(60, 0));
        if (a.hasValue(61))
            prefixTextView.setTextColor(viewerTopBar.getColorStateList(61));
        CharSequence p = a.getText(59);
        // Empty or missing text is stored as null so updateVisibility hides the prefix; the raw
        // value still goes into the view.
        this.prefixText = TextUtils.isEmpty(p) ? null : p;
        prefixTextView.setText(p);
        // Visibility is settled before the children are added.
        updateVisibility();
        addView(endIconView);
        addView(prefixTextView);
    }

    /**
     * Only valid after measuring. For example, padding 8, a visible icon of width 48 with end
     * margin 4, and prefix padding 16 give 76; with the icon hidden the result is 24.
     */
    public final int getOffsetWidth() {
        int endIconMeasuredWidth = 0;
        if (endIconView.getVisibility() == VISIBLE) {
            endIconMeasuredWidth = endIconView.getMeasuredWidth() + ((ViewGroup.MarginLayoutParams) endIconView.getLayoutParams()).getMarginEnd();
        }
        return getPaddingStart() + endIconMeasuredWidth + prefixTextView.getPaddingStart();
    }

    /**
     * A null drawable hides the icon and also clears its click listeners and content description.
     */
    public final void setStartIconDrawable(Drawable startIconDrawable) {
        endIconView.setImageDrawable(startIconDrawable);
        if (startIconDrawable != null) {
            UtilHelper.applyIconTint(textInputLayout, endIconView, iconTint, iconTintMode);
            setIconVisible(true);
            UtilHelper.refreshIconDrawableState(textInputLayout, endIconView, iconTint);
        } else {
            setIconVisible(false);
            View.OnLongClickListener originalStartIconOnLongClickListener = this.endIconLongClickListener;
            endIconView.setOnClickListener(null);
            UtilHelper.updateIconClickable(endIconView, originalStartIconOnLongClickListener);
            this.endIconLongClickListener = null;
            endIconView.setOnLongClickListener(null);
            UtilHelper.updateIconClickable(endIconView, null);
            if (endIconView.getContentDescription() != null) endIconView.setContentDescription(null);
        }
    }

    public final void setIconVisible(boolean visible) {
        // Does nothing if the icon is already in the requested state, so padding and visibility
        // are recomputed only on a real change.
        if ((endIconView.getVisibility() == VISIBLE) != visible) {
            endIconView.setVisibility(visible ? VISIBLE : GONE);
            updatePadding();
            updateVisibility();
        }
    }

    public final void updatePadding() {
        EditText editText = textInputLayout.editText;
        // Without an edit text there is nothing to copy padding from, so nothing is set.
        if (editText == null) return;
        // A visible icon removes the prefix's start padding; otherwise the edit text's start
        // padding is copied. Top and bottom padding match the edit text's compound padding.
        int paddingStart = endIconView.getVisibility() == VISIBLE ? 0 : editText.getPaddingStart();
        prefixTextView.setPaddingRelative(paddingStart, editText.getCompoundPaddingTop(), getContext().getResources().getDimensionPixelSize(2131165768), editText.getCompoundPaddingBottom());
    }

    public final void updateVisibility() {
        // The prefix shows only when its text is non-empty and hintEnabled is false, and the strip
        // shows if either child does.
        int prefixTextVisibility = (prefixText == null || hintEnabled) ? GONE : VISIBLE;
        setVisibility(endIconView.getVisibility() == VISIBLE || prefixTextVisibility == VISIBLE ? VISIBLE : GONE);
        prefixTextView.setVisibility(prefixTextVisibility);
        textInputLayout.q();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-padding on every measure picks up later changes to the edit text's padding.
        updatePadding();
    }
}
