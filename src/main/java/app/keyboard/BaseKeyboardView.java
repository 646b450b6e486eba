/*
 * Builds an on-screen keyboard out of nested LinearLayouts. buildLayout measures the target area
 * against the active PickerTheme and stores key width, margins and row height in fields. It can
 * add a header strip with two buttons, then asks the subclass's createRows for rows and stacks
 * them in a vertical container. The create* helpers read those stored sizes and the theme colours,
 * so they size keys only after buildLayout has set them, which it does before it calls createRows.
 * Orientation changes swap settings between a portrait theme and a landscape variant cached on it,
 * and the active theme is also handed to the listener.
 */
package app.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.AutoSizeableTextView;
import androidx.core.widget.TextViewCompat;
import callbacks.MessageCallback;
import util.ArrayFactory;
import input.KeyAction;
import input.KeyboardActionListener;
import keypad.ExpandState;
import listeners.QwertyKeyClickListener;
import names.LayoutTypeNames;
import app.picker.PickerTheme;
import app.picker.ThemeIndexMap;
import app.fido.util.AppUtils;

/**
 * Subclasses supply only createRows. Sizing, styling and listener wiring for every key are shared
 * here.
 */
public abstract class BaseKeyboardView extends LinearLayout {
    public final Context context;
    public final KeyboardActionListener callback;
    public PickerTheme settings;
    /**
     * Pixel measurements computed by buildLayout. All stay 0 until it runs, so keys created before
     * the first build get zero-sized layout params.
     */
    public float targetWidth = 0, keyboardHeight = 0, width = 0, rowHeight = 0,
        usableWidth = 0, keyWidth = 0, keyMargin = 0;
    /**
     * wrapperHeight is the container height, including any header strip. The two margins are
     * applied around every row in buildLayout.
     */
    public int wrapperHeight = 0, verticalMargin = 0, horizontalMargin = 0;
    public boolean hasLayout = false;
    /**
     * 0 before the first build, then 1 for portrait and 2 for landscape. buildLayout compares it
     * with the new orientation to decide whether to switch themes.
     */
    public int layoutMode;
    /**
     * Obtained only when the theme has animated set; stays null otherwise.
     */
    public AudioManager audioManager;
    public ExpandState keypadState = ExpandState.COLLAPSED;
    public Thread worker = null;
    /**
     * Messages are handled on the main looper, so they run on the UI thread whichever thread sends
     * them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new MessageCallback(4, this));

    /**
     * Stores context, listener and theme, and makes the view span the parent width while wrapping
     * its content height. No keys exist until buildLayout runs.
     */
    public BaseKeyboardView(Context context, KeyboardActionListener callback, PickerTheme settings) {
        super(context);
        // Default theme values; replaced by the supplied theme below
        PickerTheme defaults = new PickerTheme();
        defaults.backgroundColor = "#FFFFFF";
        Float zero = 0.0f;
        defaults.overlayAlpha = zero;
        defaults.dividerAlpha = zero;
        defaults.elevation = zero;
        defaults.pressedAlpha = zero;
        defaults.selectionRadius = zero;
        defaults.edgeSoftness = zero;
        defaults.overlayOpacity = 0;
        defaults.accentColor = "#FFFFFFFF";
        defaults.highlightAlpha = zero;
        defaults.showHeader = true;
        defaults.headerColor = "#00FFFFFF";
        defaults.dividerColor = "#FFFFFFFF";
        defaults.cornerRadius = zero;
        defaults.titleColor = "#FFFFFF";
        defaults.cancelLabel = "Cancel";
        defaults.titleSize = 20;
        defaults.cancelVisible = true;
        defaults.buttonBackground = "#FFFFFFFF";
        defaults.buttonBorderColor = "#FFFFFFFF";
        defaults.buttonBorderWidth = zero;
        defaults.doneTextColor = "#FFFFFF";
        defaults.doneLabel = "Done";
        defaults.doneSize = 20;
        defaults.doneColor = "#FFFFFF";
        defaults.indicatorColor = "#FFFFFF";
        defaults.thumbSize = zero;
        defaults.thumbAlpha = zero;
        defaults.trackHeight = zero;
        defaults.trackColor = "#FFFFFF";
        defaults.accentAlpha = zero;
        defaults.highlightColor = "#FFFFFF";
        defaults.borderColor = "#FFFFFF";
        defaults.layoutMode = 0;
        defaults.animated = false;
        defaults.suffix = "";
        defaults.gravity = 0;
        defaults.subtitle = "";
        defaults.maskChar = "*";
        defaults.self = defaults;
        this.settings = defaults;
        this.context = context;
        this.callback = callback;
        // From here on the caller's theme is used. The next statement dereferences it, so a null
        // theme throws in the constructor.
        this.settings = settings;
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (this.settings.animated) this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static GradientDrawable makeKeyBackground(int bgColor, int strokeColor, int strokeWidth, int cornerRadius) {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setColor(bgColor);
        bg.setCornerRadius(cornerRadius);
        bg.setStroke(strokeWidth, strokeColor);
        return bg;
    }

    /**
     * Returns 0..count-1 in random order, with SecureRandom as the shuffle source. A count of 0 or
     * less gives an empty list.
     */
    public static ArrayList<Integer> shuffledIndices(int count) {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < count; i++) list.add(i);
        Collections.shuffle(list, new SecureRandom());
        return list;
    }

    /**
     * Builds a key that carries an English and a Korean label, each with its own paint. Its size,
     * margins and background follow the same rules as createButton's standard branch.
     */
    public final BilingualTextView createSpecialKey(String englishLabel, String koreanLabel) {
        BilingualTextView btn = new BilingualTextView(context, null);
        btn.englishText = englishLabel;
        btn.koreanText = koreanLabel;
        btn.englishPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        btn.koreanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        btn.englishPaint.setFakeBoldText(false);
        btn.englishPaint.setTextSkewX(0);
        btn.koreanPaint.setFakeBoldText(false);
        btn.koreanPaint.setTextSkewX(0);
        btn.englishPaint.setTypeface(null);
        btn.koreanPaint.setTypeface(null);

        btn.setCustomTextColor(Color.parseColor(settings.trackColor));
        // Text size is a fraction of the key width. With keyWidth 90 and accentAlpha 0.3, the
        // English text is 27 px.
        float fontSize = settings.accentAlpha;
        float keyWidth = this.keyWidth;
        int layoutType = settings.themeId;
        if (btn.englishPaint != null && btn.koreanPaint != null) {
            float f = keyWidth * fontSize;
            btn.englishPaint.setTextSize(f);
            // The Korean label is shrunk by 0.17 of the key width in groups 1–3 and by 0.1 in
            // groups 4–6. For example, 0.3 − 0.17 = 0.13 gives 11.7 px at width 90. At or below
            // the offset it falls back to the English size, which avoids zero or negative sizes.
            // Other groups leave the Korean paint at its default size.
            switch (EnumOrdinalMap.ordinals[ArrayFactory.ordinal(layoutType)]) {
                case 1:
                case 2:
                case 3:
                    Log.d("LIKEY-LIB", "[CustomQwertyButton][init][세로] FontSize=" + fontSize);
                    if (fontSize > 0.17) {
                        btn.koreanPaint.setTextSize(keyWidth * (fontSize - 0.17f));
                    } else {
                        btn.koreanPaint.setTextSize(f);
                    }
                    break;
                case 4:
                case 5:
                case 6:
                    Log.d("LIKEY-LIB", "[CustomQwertyButton][init][가로] FontSize=" + fontSize);
                    if (fontSize > 0.1) {
                        btn.koreanPaint.setTextSize(keyWidth * (fontSize - 0.1f));
                    } else {
                        btn.koreanPaint.setTextSize(f);
                    }
                    break;
                default:
                    break;
            }
        }

        int width = (int) this.keyWidth;
        // Height is thumbSize times rowHeight, for example 400 × 0.2 = 80 px.
        int height = Math.round(rowHeight * settings.thumbSize);
        LayoutParams params = new LayoutParams(width, height);
        int margin = (int) keyMargin;
        params.setMargins(margin, 0, margin, 0);
        btn.setLayoutParams(params);

        StateListDrawable bgDrawable = new StateListDrawable();
        // An empty state set matches every state, so the key keeps the same background when
        // pressed.
        int[] anyState = new int[0];
        int normalColor = Color.parseColor(settings.doneColor);
        int pressedColor = Color.parseColor(settings.borderColor);
        int borderWidth = AppUtils.dpToPx(context, settings.layoutMode);
        // Corner radius is trackHeight times half the shorter side. A 90×80 key gives 40, so
        // trackHeight 1 rounds the ends fully and 0.5 gives 20 px.
        float minDim = Math.min(params.width, params.height) * 0.5f;
        int cornerRadius = Math.round(settings.trackHeight * minDim);
        GradientDrawable normalBg = makeKeyBackground(normalColor, pressedColor, borderWidth, cornerRadius);
        bgDrawable.addState(anyState, normalBg);
        btn.setBackground(bgDrawable);
        btn.setPadding(0, 0, 0, 0);
        btn.setElevation(0.0f);
        btn.setStateListAnimator(null);

        if (settings.animated) {
            btn.setSoundEffectsEnabled(true);
        }
        // Both listeners receive this view cast to KeyboardLayout, so the method only works on
        // instances of that type. The touch listener is attached only when indicatorColor is
        // non-empty.
        btn.setOnClickListener(new QwertyKeyClickListener(2, (KeyboardLayout) this));
        if (settings.indicatorColor.length() > 0) {
            btn.setOnTouchListener(new KeyboardTouchListener(0, (KeyboardLayout) this));
        }
        return btn;
    }

    /**
     * Standard-size key whose KeyAction is stored as the view tag. Backspace gets a differently
     * configured touch listener from every other action.
     */
    public final Button createKeyButton(String label, KeyAction keyAction) {
        Button btn = createButton(label, settings.thumbAlpha);
        btn.setTag(keyAction);
        btn.setOnClickListener(new KeyboardClickListener(this, 4));
        if (keyAction == KeyAction.BACKSPACE) {
            btn.setOnTouchListener(new ButtonTouchListener(this, 3));
        } else {
            btn.setOnTouchListener(new ButtonTouchListener(this, 4));
        }
        if (settings.animated) {
            btn.setSoundEffectsEnabled(true);
        }
        return btn;
    }

    /**
     * hFlex selects the sizing. When it equals settings.thumbAlpha, as createKeyButton and
     * createDigitButton pass, the key uses the precomputed keyWidth and keyMargin. When it is
     * larger, a wider key is recomputed from usableWidth.
     */
    public final Button createButton(String label, Float hFlex) {
        Context context = this.context;
        Button button = new Button(context);
        button.setAllCaps(false);
        button.setTypeface(null, Typeface.NORMAL);
        button.setTextColor(Color.parseColor(settings.trackColor));
        button.setText(label);
        LayoutParams params;

        // Wide key example: with usableWidth 990, an 11-column group and hFlex 2, w = 2 × 90 = 180
        // px before margin rounding. Group values that are not listed throw IllegalStateException.
        if (hFlex > settings.thumbAlpha) {
            float divisor;
            float w;
            float r;
            switch (KeyCodeMap.keyCodeMap[ArrayFactory.ordinal(settings.themeId)]) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    divisor = 3f;
                    w = hFlex * (usableWidth / divisor);
                    r = settings.edgeSoftness * (usableWidth / 6.0f);
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                    divisor = 11f;
                    w = hFlex * (usableWidth / divisor);
                    r = settings.edgeSoftness * (usableWidth / 22.0f);
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + LayoutTypeNames.nameOf(settings.themeId));
            }
            // Round the margin to whole pixels and move the difference into the key width
            float totalMargin;
            int margin;
            // Either branch keeps w + 2 × margin unchanged. For r = 4.3, the margin becomes 4 and
            // w grows by 0.6. For r = 4.7, the margin becomes 5 and w shrinks by 0.6.
            if (r + 0.5f >= Math.round(r)) {
                w -= (Math.round(r) - r) * 2.0f;
                margin = Math.round(r);
            } else {
                w += (r - Math.round(r)) * 2.0f;
                margin = Math.round(r);
            }
            totalMargin = margin;
            int h = Math.round(this.rowHeight * settings.thumbSize);
            // The (int) cast drops any fraction that the rounding moved into w.
            params = new LayoutParams((int) w, h);
            int m = (int) totalMargin;
            params.setMargins(m, 0, m, 0);
        } else {
            int w = (int) keyWidth;
            int h = Math.round(this.rowHeight * settings.thumbSize);
            params = new LayoutParams(w, h);
            int m = (int) keyMargin;
            params.setMargins(m, 0, m, 0);
        }
        button.setLayoutParams(params);

        // Text size is given in pixels (unit 0) as a fraction of the standard keyWidth, even for
        // wide keys.
        button.setTextSize(0, keyWidth * settings.accentAlpha);
        button.setMaxLines(1);
        StateListDrawable stateBg = new StateListDrawable();
        int[] anyState = new int[0];
        int normalColor = Color.parseColor(settings.doneColor);
        int pressedColor = Color.parseColor(settings.borderColor);
        int borderWidth = AppUtils.dpToPx(context, settings.layoutMode);
        float minDim = Math.min(params.width, params.height) * 0.5f;
        int cornerRadius = Math.round(settings.trackHeight * minDim);
        GradientDrawable onNormalBg = makeKeyBackground(normalColor, pressedColor, borderWidth, cornerRadius);
        stateBg.addState(anyState, onNormalBg);
        button.setBackground(stateBg);
        button.setPadding(0, 0, 0, 0);
        button.setElevation(0.0f);
        button.setStateListAnimator(null);
        // A label of a single space takes its visibility value from settings.gravity.
        if (label.equals(" ")) {
            button.setVisibility(settings.gravity);
        }
        return button;
    }

    /**
     * flex scales a key relative to a standard one. flex 1 makes hFlex equal thumbAlpha, which
     * gives a normal key. With a positive thumbAlpha, any flex above 1 takes createButton's wide
     * branch.
     */
    public final Button createScaledKeyButton(String label, Float flex, KeyAction keyAction) {
        float hFlex = settings.thumbAlpha * flex;
        Button btn = createButton(label, hFlex);
        btn.setTag(keyAction);
        btn.setOnClickListener(new KeyboardClickListener(this, 2));
        if (keyAction == KeyAction.BACKSPACE) {
            btn.setOnTouchListener(new ButtonTouchListener(this, 1));
        } else {
            // Actions other than backspace are handed to the touch listener itself.
            btn.setOnTouchListener(new ButtonTouchListener(this, keyAction));
        }
        if (settings.animated) {
            btn.setSoundEffectsEnabled(true);
        }
        return btn;
    }

    /**
     * Puts the given Views, in list order, into a horizontal, centred row with a transparent
     * background. Any element that is not a View makes the cast throw. buildLayout adds the row
     * margins later.
     */
    public final LinearLayout createRow(ArrayList rowItems) {
        LinearLayout row = new LinearLayout(this.context);
        row.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        StateListDrawable bgDrawable = new StateListDrawable();
        int normalColor = Color.parseColor("#00000000");
        int pressedColor = Color.parseColor("#000000");
        GradientDrawable normalBg = makeKeyBackground(normalColor, pressedColor, 0, 0);
        bgDrawable.addState(new int[0], normalBg);
        row.setBackground(bgDrawable);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        Iterator it = rowItems.iterator();
        while (it.hasNext()) {
            row.addView((View) it.next());
        }
        return row;
    }

    /**
     * Replaces every child with the given layout, then asks for transparent regions to be
     * recomputed.
     */
    public final void showLayout(LinearLayout layout) {
        this.removeAllViews();
        this.addView(layout);
        this.requestTransparentRegion(this);
    }

    /**
     * Must return LinearLayouts that carry LinearLayout.LayoutParams, because buildLayout casts
     * both. Rows from createRow meet this.
     */
    public abstract List createRows(PickerTheme theme);

    /**
     * Includes the header height when a header was added; 0 before the first buildLayout.
     */
    public int getKeyboardWrapperHeight() {
        return this.wrapperHeight;
    }

    /**
     * Digit key with no tag. Unlike createKeyButton, it gets a touch listener only when
     * indicatorColor is non-empty.
     */
    public final Button createDigitButton(String label) {
        Button btn = createButton(label, settings.thumbAlpha);
        btn.setOnClickListener(new KeyboardClickListener(this, 1));
        if (settings.indicatorColor.length() > 0) {
            btn.setOnTouchListener(new ButtonTouchListener(this, 0));
        }
        if (settings.animated) {
            btn.setSoundEffectsEnabled(true);
        }
        return btn;
    }

    /**
     * Rebuilds every view from scratch. A width of 0 reuses the last stored width and height, in
     * which case the height argument is ignored, so a theme can be reapplied without new
     * measurements.
     */
    public LinearLayout buildLayout(Float height, Float width) {
        this.removeAllViews();
        if (width.floatValue() == 0.0f) {
            width = this.targetWidth;
            height = this.keyboardHeight;
        }
        this.targetWidth = width;
        this.keyboardHeight = height;
        // Only a strictly wider-than-tall area counts as landscape (2); a square area is portrait
        // (1).
        int newMode = this.targetWidth > this.keyboardHeight ? 2 : 1;
        int currentMode = this.layoutMode;
        // Switch between the portrait theme and its lazily created landscape variant
        if (currentMode == 0 || currentMode != newMode) {
            if (newMode == 2) {
                PickerTheme altConfig = settings;
                if (altConfig.parentTheme == null) {
                    int landscapeStyle;
                    // Indices that are not listed map to style 0.
                    switch (ThemeIndexMap.styleIndices[ArrayFactory.ordinal(altConfig.themeId)]) {
                        case 1:
                            landscapeStyle = 2;
                            break;
                        case 3:
                            landscapeStyle = 4;
                            break;
                        case 5:
                            landscapeStyle = 14;
                            break;
                        case 7:
                            landscapeStyle = 6;
                            break;
                        case 9:
                            landscapeStyle = 8;
                            break;
                        case 11:
                            landscapeStyle = 16;
                            break;
                        case 13:
                            landscapeStyle = 10;
                            break;
                        case 15:
                            landscapeStyle = 12;
                            break;
                        case 17:
                            landscapeStyle = 18;
                            break;
                        default:
                            landscapeStyle = 0;
                            break;
                    }
                    altConfig.parentTheme = new PickerTheme(landscapeStyle);
                    altConfig.parentTheme.self = altConfig;
                }
                settings = altConfig.parentTheme;
            } else {
                settings = settings.self;
            }
        }
        // The listener always holds the theme this build uses.
        callback.theme = settings;
        this.layoutMode = newMode;
        Context context = this.context;
        LinearLayout container = new LinearLayout(context);
        // The key-area height is a fraction of the keyboard height, for example 800 × 0.5 = 400
        // px. rowHeight is copied from it before any header is added, so a header never enlarges
        // keys.
        this.wrapperHeight = Math.round(this.keyboardHeight * settings.overlayAlpha);
        LayoutParams containerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.wrapperHeight);
        container.setLayoutParams(containerParams);
        container.setOrientation(VERTICAL);
        this.rowHeight = containerParams.height;
        this.width = this.targetWidth;
        this.verticalMargin = Math.round(this.wrapperHeight * settings.pressedAlpha);
        // Example: width 1080 with selectionRadius 0.05 gives 54 px per side and a usableWidth of
        // 972.
        this.horizontalMargin = Math.round(this.width * settings.selectionRadius);
        this.usableWidth = this.width - (this.horizontalMargin * 2);
        float hFlex = settings.thumbAlpha;
        // Groups 1–6 split the usable width into 3 columns and groups 7–18 into 11. The margin
        // divisor is twice the column count, so both margins of one key together equal
        // edgeSoftness column widths. Any other group throws.
        switch (KeyCodeMap.keyCodeMap[ArrayFactory.ordinal(settings.themeId)]) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                this.keyWidth = (this.usableWidth / 3.0f) * hFlex;
                this.keyMargin = (settings.edgeSoftness) * (this.usableWidth / 6.0f);
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                this.keyWidth = (this.usableWidth / 11.0f) * hFlex;
                this.keyMargin = (settings.edgeSoftness) * (this.usableWidth / 22.0f);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + LayoutTypeNames.nameOf(settings.themeId));
        }
        // Round the margin to whole pixels and move the difference into the key width
        if (this.keyMargin + 0.5f >= Math.round(this.keyMargin)) {
            float diff = Math.round(this.keyMargin) - this.keyMargin;
            this.keyWidth -= 2.0f * diff;
        } else {
            float diff = this.keyMargin - Math.round(this.keyMargin);
            this.keyWidth += 2.0f * diff;
        }
        this.keyMargin = (float) Math.round(this.keyMargin);

        // A nonzero highlightAlpha adds a header strip above the rows. It grows wrapperHeight and
        // the container by the strip's height, for example 800 × 0.1 = 80 px.
        if (settings.highlightAlpha != 0.0f) {
            int deltaHeight = this.wrapperHeight;
            this.wrapperHeight = deltaHeight + Math.round(this.keyboardHeight * settings.highlightAlpha);
            // This is the same params object created above, so containerParams.height changes too.
            // rowHeight was already read, so it does not.
            LayoutParams containerLp = (LayoutParams) container.getLayoutParams();
            containerLp.height = this.wrapperHeight;
            container.setLayoutParams(containerLp);
            LinearLayout extraView = new LinearLayout(context);
            int headerHeight = Math.round(this.keyboardHeight * settings.highlightAlpha);
            extraView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
            extraView.setBackgroundColor(Color.parseColor(settings.accentColor));
            extraView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            // Header buttons sit at the right end, with right padding of 2% of the width.
            extraView.setPadding(0, 0, (int) Math.round(width * 0.02), 0);

            if (settings.showHeader) {
                // Button width is a fraction of the full width, and its height equals the strip
                // height.
                int doneWidth = Math.round(width * settings.cornerRadius);
                int doneHeight = Math.round(height * settings.highlightAlpha);
                LayoutParams doneParams = new LayoutParams(doneWidth, doneHeight);
                Button doneButton;
                // Below API 26 an AppCompatButton is created. The autosize calls in that branch
                // work only through AutoSizeableTextView.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    doneButton = new Button(context);
                } else {
                    doneButton = new AppCompatButton(context, null);
                }
                doneButton.setLayoutParams(doneParams);
                doneButton.setPadding(0, 0, 0, 0);
                doneButton.setGravity(Gravity.CENTER);
                doneButton.setAllCaps(false);
                doneButton.setMaxLines(1);
                doneButton.setText(settings.cancelLabel);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Uniform autosizing from 4 up to titleSize in steps of 1, in dp units (unit
                    // 1).
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(doneButton, 1);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(doneButton, 4, settings.titleSize, 1, 1);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(doneButton, 1);
                    } else if (doneButton instanceof AutoSizeableTextView) {
                        ((AutoSizeableTextView) doneButton).setAutoSizeTextTypeWithDefaults(1);
                    }
                    int targetSize = settings.titleSize;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(doneButton, 4, targetSize, 1, 1);
                    } else if (doneButton instanceof AutoSizeableTextView) {
                        ((AutoSizeableTextView) doneButton).setAutoSizeTextTypeUniformWithConfiguration(4, targetSize, 1, 1);
                    }
                }
                doneButton.setTextColor(Color.parseColor(settings.titleColor));
                doneButton.setBackgroundColor(Color.parseColor(settings.headerColor));
                doneButton.setOnClickListener(new KeyboardClickListener(this, 3));
                doneButton.setOnTouchListener(new KeyTouchListener(this, doneButton, 1));
                extraView.addView(doneButton);
            }
            // The second header button is built the same way, with its own width fraction, label,
            // text size and colours.
            if (settings.cancelVisible) {
                Button continueButton;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    continueButton = new Button(context);
                } else {
                    continueButton = new AppCompatButton(context, null);
                }
                int buttonWidth = Math.round(width * settings.buttonBorderWidth);
                int buttonHeight = Math.round(height * settings.highlightAlpha);
                continueButton.setLayoutParams(new LayoutParams(buttonWidth, buttonHeight));
                continueButton.setPadding(0, 0, 0, 0);
                continueButton.setGravity(Gravity.CENTER);
                continueButton.setAllCaps(false);
                continueButton.setMaxLines(1);
                continueButton.setText(settings.doneLabel);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(continueButton, 1);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(continueButton, 4, settings.doneSize, 1, 1);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(continueButton, 1);
                    } else if (continueButton instanceof AutoSizeableTextView) {
                        ((AutoSizeableTextView) continueButton).setAutoSizeTextTypeWithDefaults(1);
                    }
                    int targetSize = settings.doneSize;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(continueButton, 4, targetSize, 1, 1);
                    } else if (continueButton instanceof AutoSizeableTextView) {
                        ((AutoSizeableTextView) continueButton).setAutoSizeTextTypeUniformWithConfiguration(4, targetSize, 1, 1);
                    }
                }
                continueButton.setTextColor(Color.parseColor(settings.doneTextColor));
                continueButton.setBackgroundColor(Color.parseColor(settings.buttonBackground));
                continueButton.setOnClickListener(new KeyboardClickListener(this, 0));
                continueButton.setOnTouchListener(new KeyTouchListener(this, continueButton, 0));
                extraView.addView(continueButton);
            }
            container.addView(extraView);
        }
        // Rows come from the subclass using the theme chosen above. Each row gets the computed
        // horizontal and vertical margins before it is stacked below the header.
        for (Object rowItem : createRows(settings)) {
            LinearLayout row = (LinearLayout) rowItem;
            LayoutParams rowParams = (LayoutParams) row.getLayoutParams();
            int hMargin = this.horizontalMargin;
            int vMargin = this.verticalMargin;
            rowParams.setMargins(hMargin, vMargin, hMargin, vMargin);
            row.setLayoutParams(rowParams);
            container.addView(row);
        }
        container.setBackgroundColor(Color.parseColor(settings.backgroundColor));
        // Top and bottom padding are fractions of rowHeight, for example 400 × 0.05 = 20 px.
        int paddingTop = Math.round(this.rowHeight * settings.dividerAlpha);
        int paddingBottom = Math.round(this.rowHeight * settings.elevation);
        container.setPadding(0, paddingTop, 0, paddingBottom);
        // The container becomes this view's only child, because children were removed at the
        // start, and it is also returned.
        this.addView(container);
        return container;
    }

    public void setCapsState(CapsState state) {
    }

    /**
     * Only views created afterwards see the new values. A following buildLayout uses them unless
     * an orientation change switches themes.
     */
    public void setEnvironment(PickerTheme newSettings) {
        this.settings = newSettings;
    }

    public void setKeypadState(ExpandState state) {
        this.keypadState = state;
    }
}
