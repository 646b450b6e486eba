package com.garrador.likey.components.keyboard;

import layout.GlobalLayoutListener;

import scroll.ScrollListener;

import app.picker.PickerTheme;

import keypad.ExpandState;
import keypad.KeypadContainer;
import keypad.KeypadHandler;
import keypadlistener.ExpandStateListener;

import listener.IgnoreClickListener;
import listener.KeyboardListener;

import input.AlternateKeyboardAction;
import input.KeyboardActionListener;

import app.keyboard.BaseKeyboardView;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ScrollView;

import com.garrador.likey.LIKEYJNI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Keyboard container that swaps in the keyboard layout mapped to the focused EditText and scrolls
 * it into view.
 */
public class CustomKeyboardView extends KeypadContainer {
    /**
     * Shared by every view instance; creating it triggers the class's static library load.
     */
    public static LIKEYJNI likeyJni = new LIKEYJNI();

    // 현재 사용자가 포커싱 한 input text를 저장
    public EditText inputText;
    // 생성 시 전달된 컨텍스트를 저장
    public final Context context;
    // 각 입력창(inputText)과 키보드 레이아웃 간의 매핑을 저장
    public final HashMap keyboardLayouts;
    public final ScrollListener scrollListener;
    public PickerTheme layoutConfig;

    public KeyboardListener keyboardListener;

    public String sendPrefix;
    public String sendMiddle;
    public String sendSuffix;


    // 생성자
    public CustomKeyboardView(Context context, AttributeSet attrs) {
        // Expand state, handlers and listeners are set here, after super, and must be in place
        // before the layout listener fires.
        super(context, attrs);
        // ExpandableView 상태 초기화
        keypadState = null;
        listeners = new ArrayList<>();
        duration = 50L;
        showLocked = false;
        hideBeforeShow = true;
        keyboardWrapperHeight = 0;
        // The three handlers post to the main looper so expand, collapse and scroll callbacks run
        // on the UI thread; the integer picks the callback's branch.
        showHandler = new Handler(Looper.getMainLooper(), new KeypadHandler(this, 0));
        hideHandler = new Handler(Looper.getMainLooper(), new KeypadHandler(this, 1));
        toggleHandler = new Handler(Looper.getMainLooper(), new KeypadHandler(this, 2));
        keypadState = ExpandState.COLLAPSED;
        // Starts hidden and COLLAPSED, so the first expand begins from zero height.
        this.setVisibility(View.GONE);
        // 키보드 초기 상태는 보이지 않음

        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new GlobalLayoutListener(1, CustomKeyboardView.this));
        // 리스너 등록: CustomKeyboardView의 뷰 트리에 변화가 있을 때 한번 호출 되고, 이후부터는 레이아웃(높이, 줄바꿈, 텍스트, 컨트롤 배치)에 변화가 생길 때마다 호출됨

        inputText = null;
        keyboardLayouts = new HashMap();
        this.context = context;
        this.setBackgroundColor(Color.TRANSPARENT);
        // 자신의 뒷면은 투명함
        this.scrollListener = new ScrollListener(1, CustomKeyboardView.this);

        // Added after listeners is created above; reordering would add to a null list.
        listeners.add(new ExpandStateListener(CustomKeyboardView.this));

        // Consumes clicks on the keyboard background so they do not fall through to views behind
        // it.
        setOnClickListener(new IgnoreClickListener());

    }

    /**
     * 주어진 입력창(EditText)과 레이아웃 타입(mode)에 따라 키보드 액션 리스너를 생성하고 반환합니다.
     *
     * @param mode     레이아웃 타입을 지정하는 정수 값
     * @param editText 사용자가 입력을 받을 EditText 객체
     * @return KeyboardActionListener 생성된 키보드 액션 리스너 객체
     */
    public static KeyboardActionListener createKeyboardLayout(int mode, EditText editText) {
        // Only mode 2 yields the alternate action; any other value, including unknown ones, falls
        // back to the default listener.
        if (mode == 2) {
            // mode가 2인 경우, AlternateKeyboardAction 리스너 생성 및 반환
            return new AlternateKeyboardAction(editText);
        }
        // 그 외의 경우에는 기본 레이아웃을 생성 및 반환
        return new KeyboardActionListener(0, editText);
    }

    /**
     * Static bridge to the private superSetDuration; applyDuration and restoreDuration do the same
     * thing and differ only in name.
     */
    public static void applyDuration(CustomKeyboardView view, long duration) {
        view.superSetDuration(duration);
    }

    /**
     * 입력창이 키보드에 가려지면 상위 ScrollView를 스크롤합니다.
     */
    public static void scrollToInput(CustomKeyboardView customKeyboardView) {
        if (customKeyboardView.inputText != null) {
            ViewParent parent = customKeyboardView.inputText.getParent();
            while (true) {
                if (parent == null) {
                    break;
                } else if (parent instanceof ScrollView) {
                    ScrollView scrollView = (ScrollView) parent;
                    // Scrolls only when smooth scrolling is enabled; otherwise it returns without
                    // scrolling.
                    if (scrollView.isSmoothScrollingEnabled()) {
                        int[] inputLocation = new int[2];
                        customKeyboardView.inputText.getLocationOnScreen(inputLocation);
                        int[] keyboardLocation = new int[2];
                        customKeyboardView.getLocationOnScreen(keyboardLocation);
                        int keyboardTop = keyboardLocation[1];
                        int inputTop = inputLocation[1];
                        // Requires layoutConfig and its highlightAlpha to be set; a null here
                        // throws.
                        PickerTheme pickerTheme = customKeyboardView.layoutConfig;
                        Float ratio = pickerTheme.highlightAlpha;
                        int measuredHeight = scrollView.getMeasuredHeight();
                        // The threshold is the keyboard top raised by ratio times the ScrollView
                        // height. Example: keyboardTop 1500, height 1000, ratio 0.2 gives
                        // threshold 1300.
                        int threshold = keyboardTop - Math.round(measuredHeight * ratio.floatValue());
                        if (inputTop > threshold) {
                            // Continuing the example: inputTop 1400 gives 100 plus the current
                            // scrollY, then the input's own height is added so its bottom edge
                            // clears the threshold.
                            int scrollY = (inputTop - threshold) + scrollView.getScrollY();
                            int targetScrollY = customKeyboardView.inputText.getMeasuredHeight() + scrollY;
                            Context context = customKeyboardView.getContext();
                            // applyDimension of 0.0 is always 0, so extraOffset is always 0 here.
                            int extraOffset = Math.round(TypedValue.applyDimension(0, 0.0f, context.getResources().getDisplayMetrics()) / context.getResources().getDisplayMetrics().density);
                            scrollView.smoothScrollTo(0, targetScrollY + ((int) extraOffset));
                        }
                    }
                    return;
                } else {
                    parent = parent.getParent();
                }
            }
        }
    }

    public static void restoreDuration(CustomKeyboardView view, long duration) {
        view.superSetDuration(duration);
    }

    /**
     * 현재 입력창의 키보드 레이아웃으로 뷰를 재구성합니다.
     */
    public final void rebuildKeyboard() {
        // Existing children are cleared first, so the view stays empty when the focused input has
        // no mapped layout.
        this.removeAllViews();

        BaseKeyboardView keyboardLayout = (BaseKeyboardView) keyboardLayouts.get(inputText);
        if (keyboardLayout != null) {
            DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
            keyboardLayout.setOrientation(1);
            // Height is passed before width, as heightPixels then widthPixels.
            keyboardLayout.buildLayout((float) displayMetrics.heightPixels, (float) displayMetrics.widthPixels);
            keyboardLayout.setKeypadState(getKeypadState());
            // The wrapper height is taken from the layout after buildLayout, so the built size is
            // used.
            this.setKeyboardWrapperHeight(keyboardLayout.getKeyboardWrapperHeight());
            addView(keyboardLayout);
        }
    }

    /**
     * 현재 포커스된 입력창(EditText)에 입력된 데이터 개수를 반환합니다.
     */
    public int getInputTextCount() {
        BaseKeyboardView keyboardLayout =
                (BaseKeyboardView) this.keyboardLayouts.get(this.inputText);

        // Returns 0 when the focused input has no layout, the same as an empty input.
        return keyboardLayout != null ? keyboardLayout.callback.inputKeys.size() : 0;
    }

    /**
     * 현재 포커스된 입력창(EditText)의 최대 입력 길이를 반환합니다.
     */
    public int getInputTextMaxLength() {
        BaseKeyboardView keyboardLayout =
                (BaseKeyboardView) this.keyboardLayouts.get(this.inputText);

        // Returns 0 when no layout is mapped, so callers cannot tell that apart from a real limit
        // of 0.
        return keyboardLayout != null ? keyboardLayout.callback.maxLength : 0;
    }

    /**
     * 현재 포커스된 입력창(EditText)의 Prefix, Middle, Suffix, 입력 개수와 인코딩된 입력 데이터를 결합하여 반환합니다.
     */
    public String getSendData() {
        /* 문자열 결합을 위한 StringBuffer 사용 */
        StringBuffer finalResult = new StringBuffer();

        BaseKeyboardView keyboardLayout = (BaseKeyboardView) this.keyboardLayouts.get(this.inputText);
        if (keyboardLayout != null) {
            KeyboardActionListener actionListener = keyboardLayout.callback;

            /* 입력된 키 데이터의 개수 */
            final int tkpBufferSize = actionListener.encodedKeys.size();
            // With no encoded keys the result is an empty string; the prefix is omitted too.
            if (tkpBufferSize > 0) {
                /* Prefix 값 */
                finalResult.append(this.sendPrefix);
                /* Middle 값 */
                finalResult.append(this.sendMiddle);
                /* Suffix 값 */
                finalResult.append(this.sendSuffix);
                /* 입력 개수를 두 자리로 기록 */
                finalResult.append(String.format(Locale.US, "%02d", tkpBufferSize));
                /* 인코딩된 입력 데이터 */
                finalResult.append(actionListener.getEncodedData());
            }
        } else {
            // A missing layout is only logged, and an empty string is still returned.
            Log.e("LIKEY-LIB", "[ERROR][getSendData] keyboardLayout is null");
        }

        return finalResult.toString();
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Rebuilds only while an input is focused, so the layout follows the new screen metrics.
        if (inputText != null) {
            rebuildKeyboard();
        }
    }

    public void setKeyboardListenerLIKEY(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    // ExpandableView의 setDuration 호출
    private void superSetDuration(long duration) {
        super.setDuration(duration);
    }
}
