package app.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import input.KeyAction;
import input.KeyboardActionListener;
import app.picker.PickerTheme;
import app.util.CharArrays;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class KeyboardLayout extends BaseKeyboardView {

    public PickerTheme settings2;
    public HashMap<SymbolState, LinearLayout> symbolViews = new HashMap<>();
    public HashMap<CapsState, LinearLayout> capsViews = new HashMap<>();
    public CapsState capsState;
    public SymbolState symbolState;
    public final int variant;

    public KeyboardLayout(Context context, KeyboardActionListener listener, PickerTheme settings, int variant) {
        super(context, listener, settings);
        this.variant = variant;
    }

    @Nullable
    @Override
    public final LinearLayout buildLayout(@NonNull Float w, @NonNull Float h){

        switch(variant) {
            case 0:
                symbolState = SymbolState.SYMBOL_ONE_DISPLAYED;
                symbolViews.put(symbolState, super.buildLayout(w, h));

                symbolState = SymbolState.SYMBOL_TWO_DISPLAYED;
                symbolViews.put(symbolState, super.buildLayout(w, h));

                symbolState = SymbolState.SYMBOLS_DISABLED;

                capsState = CapsState.CAPS_ENABLED;
                capsViews.put(capsState, super.buildLayout(w, h));

                capsState = CapsState.CAPS_LOCK_ENABLED;
                capsViews.put(capsState, super.buildLayout(w, h));

                capsState = CapsState.CAPS_DISABLED;
                capsViews.put(capsState, super.buildLayout(w, h));

                return null;
            default:
                symbolState = SymbolState.SYMBOL_ONE_DISPLAYED;
                symbolViews.put(symbolState, super.buildLayout(w, h));

                symbolState = SymbolState.SYMBOL_TWO_DISPLAYED;
                symbolViews.put(symbolState, super.buildLayout(w, h));

                symbolState = SymbolState.SYMBOLS_DISABLED;

                capsState = CapsState.CAPS_ENABLED;
                capsViews.put(capsState, super.buildLayout(w, h));

                capsState = CapsState.CAPS_LOCK_ENABLED;
                capsViews.put(capsState, super.buildLayout(w, h));

                capsState = CapsState.CAPS_DISABLED;
                capsViews.put(capsState, super.buildLayout(w, h));

                return null;
        }
    }

    @NonNull
    @Override
    public final List createRows(@Nullable PickerTheme settings) {

        switch(variant) {
            case 0:
                if (settings != null) {
                    settings2 = settings;
                }

                if (symbolState != SymbolState.SYMBOLS_DISABLED) {
                    if (symbolState == SymbolState.SYMBOL_ONE_DISPLAYED) {
                        ArrayList row0 = new ArrayList();
                        ArrayList row1 = new ArrayList();
                        ArrayList row2 = new ArrayList();
                        ArrayList row3 = new ArrayList();

                        CharArrays.addKeyPair(this, "@", row0, "#", "$");
                        CharArrays.addKeyPair(this, "_", row0, "&", "-");
                        CharArrays.addKeyPair(this, "+", row0, "(", ")");
                        row0.add(createDigitButton("/"));
                        row0.add(shuffledIndices(10).get(0), createDigitButton(" "));

                        row1.add(createScaledKeyButton("=\\<", 1.5f, KeyAction.SYMBOL));
                        row1.add(createDigitButton("*"));
                        row1.add(createDigitButton("\""));
                        CharArrays.addKeyPair(this, "'", row1, ":", ";");
                        row1.add(createDigitButton("!"));
                        row1.add(createDigitButton("?"));
                        row1.add(createScaledKeyButton("", 1.5f, KeyAction.BACKSPACE));
                        // blank key at a random position, never at either end of the row
                        int n = shuffledIndices(9).get(0);
                        if (n == 0) {
                            n++;
                        } else if (n == 8) {
                            n--;
                        }
                        row1.add(n, createDigitButton(" "));

                        row2.add(createScaledKeyButton("", 1.9f, KeyAction.ALPHA));
                        row2.add(createDigitButton(","));
                        row2.add(createScaledKeyButton("space", 5.2f, KeyAction.SPACE));
                        row2.add(createDigitButton("."));
                        if (this.settings.suffix.isEmpty()) {
                            row2.add(createScaledKeyButton("", 1.9f, KeyAction.DONE));
                        } else {
                            row2.add(createScaledKeyButton(this.settings.suffix, 1.9f, KeyAction.DONE));
                        }

                        List rows = new ArrayList();
                        CharArrays.addKeyPair(this, "1", row3, "2", "3");
                        CharArrays.addKeyPair(this, "4", row3, "5", "6");
                        CharArrays.addKeyPair(this, "7", row3, "8", "9");
                        row3.add(createDigitButton("0"));
                        row3.add(shuffledIndices(10).get(0), createDigitButton(" "));
                        rows.add(this.createRow(row3));
                        rows.add(this.createRow(row0));
                        rows.add(this.createRow(row1));
                        rows.add(this.createRow(row2));
                        return rows;
                    } else if (symbolState == SymbolState.SYMBOL_TWO_DISPLAYED) {
                        ArrayList row0 = new ArrayList();
                        ArrayList row1 = new ArrayList();
                        ArrayList row2 = new ArrayList();
                        ArrayList row3 = new ArrayList();

                        CharArrays.addKeyPair(this, "~", row0, "`", "|");
                        CharArrays.addKeyPair(this, "", row0, "", "");
                        CharArrays.addKeyPair(this, "", row0, "", "");
                        row0.add(createDigitButton(""));
                        row0.add(shuffledIndices(10).get(0), createDigitButton(" "));

                        CharArrays.addKeyPair(this, "", row1, "", "");
                        CharArrays.addKeyPair(this, "", row1, "^", "");
                        CharArrays.addKeyPair(this, "=", row1, "{", "}");
                        row1.add(createDigitButton("\\"));
                        row1.add(shuffledIndices(10).get(0), createDigitButton(" "));

                        row2.add(createScaledKeyButton("?123", 1.5f, KeyAction.SYMBOL));
                        CharArrays.addKeyPair(this, "%", row2, "", "");
                        CharArrays.addKeyPair(this, "", row2, "", "[");
                        row2.add(createDigitButton("]"));
                        row2.add(createScaledKeyButton("", 1.5f, KeyAction.BACKSPACE));
                        int n = shuffledIndices(9).get(0);
                        if (n == 0) {
                            n++;
                        } else if (n == 8) {
                            n--;
                        }
                        row2.add(n, createDigitButton(" "));

                        row3.add(createScaledKeyButton("", 1.9f, KeyAction.ALPHA));
                        row3.add(createDigitButton("<"));
                        row3.add(createScaledKeyButton("space", 5.2f, KeyAction.SPACE));
                        row3.add(createDigitButton(">"));
                        if (this.settings.suffix.isEmpty()) {
                            row3.add(createScaledKeyButton("", 1.9f, KeyAction.DONE));
                        } else {
                            row3.add(createScaledKeyButton(this.settings.suffix, 1.9f, KeyAction.DONE));
                        }

                        List rows = new ArrayList();
                        rows.add(this.createRow(row0));
                        rows.add(this.createRow(row1));
                        rows.add(this.createRow(row2));
                        rows.add(this.createRow(row3));
                        return rows;
                    } else {
                        return new ArrayList();
                    }
                } else if (capsState == CapsState.CAPS_DISABLED) {
                    ArrayList row0 = new ArrayList();
                    ArrayList row1 = new ArrayList();
                    ArrayList row2 = new ArrayList();
                    ArrayList row3 = new ArrayList();

                    CharArrays.addKeyPair(this, "q", row0, "w", "e");
                    CharArrays.addKeyPair(this, "r", row0, "t", "y");
                    CharArrays.addKeyPair(this, "u", row0, "i", "o");
                    row0.add(createDigitButton("p"));
                    row0.add(shuffledIndices(10).get(0), createDigitButton(" "));

                    CharArrays.addKeyPair(this, "a", row1, "s", "d");
                    CharArrays.addKeyPair(this, "f", row1, "g", "h");
                    CharArrays.addKeyPair(this, "j", row1, "k", "l");
                    row1.add(shuffledIndices(9).get(0), createDigitButton(" "));
                    row1.add(shuffledIndices(10).get(0), createDigitButton(" "));

                    Button button;
                    if ((button = createShiftButton()) != null) {
                        row2.add(button);
                    }

                    CharArrays.addKeyPair(this, "z", row2, "x", "c");
                    CharArrays.addKeyPair(this, "v", row2, "b", "n");
                    row2.add(createDigitButton("m"));
                    row2.add(createScaledKeyButton("", 1.5f, KeyAction.BACKSPACE));
                    int n = shuffledIndices(9).get(0);
                    if (n == 0) {
                        n++;
                    } else if (n == 8) {
                        n--;
                    }
                    row2.add(n, createDigitButton(" "));

                    row3.add(createScaledKeyButton("?123", 1.9f, KeyAction.SYMBOL));
                    row3.add(createDigitButton(","));
                    row3.add(createScaledKeyButton("space", 5.2f, KeyAction.SPACE));
                    row3.add(createDigitButton("."));
                    if (this.settings.suffix.isEmpty()) {
                        row3.add(createScaledKeyButton("", 1.9f, KeyAction.DONE));
                    } else {
                        row3.add(createScaledKeyButton(this.settings.suffix, 1.9f, KeyAction.DONE));
                    }

                    List rows = new ArrayList();
                    rows.add(this.createRow(row0));
                    rows.add(this.createRow(row1));
                    rows.add(this.createRow(row2));
                    rows.add(this.createRow(row3));
                    return rows;
                } else if (capsState == CapsState.CAPS_ENABLED) {
                    return this.buildAlphaRows();
                } else {
                    if (capsState == CapsState.CAPS_LOCK_ENABLED) {
                        return this.buildAlphaRows();
                    }
                }

                return new ArrayList();
            default:
                if (settings != null) {
                    settings2 = settings;
                }

                if (symbolState != SymbolState.SYMBOLS_DISABLED) {
                    if (symbolState == SymbolState.SYMBOL_ONE_DISPLAYED) {
                        ArrayList row0 = new ArrayList();
                        ArrayList row1 = new ArrayList();
                        ArrayList row2 = new ArrayList();
                        ArrayList row3 = new ArrayList();

                        row0.add(createDigitButton("@"));
                        row0.add(createDigitButton("#"));
                        row0.add(createDigitButton("$"));
                        row0.add(createDigitButton("_"));
                        row0.add(createDigitButton("&"));
                        row0.add(createDigitButton("-"));
                        row0.add(createDigitButton("+"));
                        row0.add(createDigitButton("("));
                        row0.add(createDigitButton(")"));
                        row0.add(createDigitButton("/"));
                        row0.add(shuffledIndices(10).get(0), createDigitButton(" "));

                        row1.add(createScaledKeyButton("=\\<", 1.5f, KeyAction.SYMBOL));
                        row1.add(createDigitButton("*"));
                        row1.add(createDigitButton("\""));
                        row1.add(createDigitButton("'"));
                        row1.add(createDigitButton(":"));
                        row1.add(createDigitButton(";"));
                        row1.add(createDigitButton("!"));
                        row1.add(createDigitButton("?"));
                        row1.add(createScaledKeyButton("", 1.5f, KeyAction.BACKSPACE));
                        int n = shuffledIndices(9).get(0);
                        if (n == 0) {
                            n++;
                        } else if (n == 8) {
                            n--;
                        }
                        row1.add(n, createDigitButton(" "));

                        row2.add(createScaledKeyButton("", 1.9f, KeyAction.ALPHA));
                        row2.add(createDigitButton(","));
                        row2.add(createScaledKeyButton("space", 5.2f, KeyAction.SPACE));
                        row2.add(createDigitButton("."));
                        if (this.settings.suffix.isEmpty()) {
                            row2.add(createScaledKeyButton("", 1.9f, KeyAction.DONE));
                        } else {
                            row2.add(createScaledKeyButton(this.settings.suffix, 1.9f, KeyAction.DONE));
                        }

                        List rows = new ArrayList();
                        row3.add(createDigitButton("1"));
                        row3.add(createDigitButton("2"));
                        row3.add(createDigitButton("3"));
                        row3.add(createDigitButton("4"));
                        row3.add(createDigitButton("5"));
                        row3.add(createDigitButton("6"));
                        row3.add(createDigitButton("7"));
                        row3.add(createDigitButton("8"));
                        row3.add(createDigitButton("9"));
                        row3.add(createDigitButton("0"));
                        row3.add(shuffledIndices(10).get(0), createDigitButton(" "));
                        rows.add(this.createRow(row3));
                        rows.add(this.createRow(row0));
                        rows.add(this.createRow(row1));
                        rows.add(this.createRow(row2));
                        return rows;
                    } else if (symbolState == SymbolState.SYMBOL_TWO_DISPLAYED) {
                        ArrayList row0 = new ArrayList();
                        ArrayList row1 = new ArrayList();
                        ArrayList row2 = new ArrayList();
                        ArrayList row3 = new ArrayList();

                        row0.add(createDigitButton("~"));
                        row0.add(createDigitButton("`"));
                        row0.add(createDigitButton("|"));
                        row0.add(createDigitButton(""));
                        row0.add(createDigitButton(""));
                        row0.add(createDigitButton(""));
                        row0.add(createDigitButton(""));
                        row0.add(createDigitButton(""));
                        row0.add(createDigitButton(""));
                        row0.add(createDigitButton(""));
                        row0.add(shuffledIndices(10).get(0), createDigitButton(" "));

                        row1.add(createDigitButton(""));
                        row1.add(createDigitButton(""));
                        row1.add(createDigitButton(""));
                        row1.add(createDigitButton(""));
                        row1.add(createDigitButton("^"));
                        row1.add(createDigitButton(""));
                        row1.add(createDigitButton("="));
                        row1.add(createDigitButton("{"));
                        row1.add(createDigitButton("}"));
                        row1.add(createDigitButton("\\"));
                        row1.add(shuffledIndices(10).get(0), createDigitButton(" "));

                        row2.add(createScaledKeyButton("?123", 1.5f, KeyAction.SYMBOL));
                        row2.add(createDigitButton("%"));
                        row2.add(createDigitButton(""));
                        row2.add(createDigitButton(""));
                        row2.add(createDigitButton(""));
                        row2.add(createDigitButton(""));
                        row2.add(createDigitButton("["));
                        row2.add(createDigitButton("]"));
                        row2.add(createScaledKeyButton("", 1.5f, KeyAction.BACKSPACE));
                        int n = shuffledIndices(9).get(0);
                        if (n == 0) {
                            n++;
                        } else if (n == 8) {
                            n--;
                        }
                        row2.add(n, createDigitButton(" "));

                        row3.add(createScaledKeyButton("", 1.9f, KeyAction.ALPHA));
                        row3.add(createDigitButton("<"));
                        row3.add(createScaledKeyButton("space", 5.2f, KeyAction.SPACE));
                        row3.add(createDigitButton(">"));
                        if (this.settings.suffix.isEmpty()) {
                            row3.add(createScaledKeyButton("", 1.9f, KeyAction.DONE));
                        } else {
                            row3.add(createScaledKeyButton(this.settings.suffix, 1.9f, KeyAction.DONE));
                        }

                        List rows = new ArrayList();
                        rows.add(this.createRow(row0));
                        rows.add(this.createRow(row1));
                        rows.add(this.createRow(row2));
                        rows.add(this.createRow(row3));
                        return rows;
                    } else {
                        return new ArrayList();
                    }
                } else if (capsState == CapsState.CAPS_DISABLED) {
                    ArrayList row0 = new ArrayList();
                    ArrayList row1 = new ArrayList();
                    ArrayList row2 = new ArrayList();
                    ArrayList row3 = new ArrayList();

                    CharArrays.addKeyPairWithButton(row0,  createSpecialKey("", ""), this, "", "");
                    CharArrays.addKeyPairWithButton(row0,  createSpecialKey("", ""), this, "", "");
                    CharArrays.addKeyPairWithButton(row0,  createSpecialKey("", ""), this, "", "");
                    CharArrays.addKeyPairWithButton(row0,  createSpecialKey("", ""), this, "", "");
                    CharArrays.addKeyPairWithButton(row0,  createSpecialKey("", ""), this, "", "");
                    row0.add(shuffledIndices(10).get(0), createDigitButton(" "));

                    CharArrays.addKeyPairWithButton(row1,  createSpecialKey("", ""), this, "", "");
                    CharArrays.addKeyPairWithButton(row1,  createSpecialKey("", ""), this, "", "");
                    CharArrays.addKeyPairWithButton(row1,  createSpecialKey("", ""), this, "", "");
                    CharArrays.addKeyPairWithButton(row1,  createSpecialKey("", ""), this, "", "");
                    row1.add( createSpecialKey("", ""));
                    row1.add(shuffledIndices(9).get(0), createDigitButton(" "));
                    row1.add(shuffledIndices(10).get(0), createDigitButton(" "));

                    Button button;
                    if ((button = createShiftButtonAlt()) != null) {
                        row2.add(button);
                    }

                    CharArrays.addKeyPairWithButton(row2,  createSpecialKey("", ""), this, "", "");
                    CharArrays.addKeyPairWithButton(row2,  createSpecialKey("", ""), this, "", "");
                    CharArrays.addKeyPairWithButton(row2,  createSpecialKey("", ""), this, "", "");
                    row2.add( createSpecialKey("", ""));
                    row2.add(createScaledKeyButton("", 1.5f, KeyAction.BACKSPACE));
                    int n = shuffledIndices(9).get(0);
                    if (n == 0) {
                        n++;
                    } else if (n == 8) {
                        n--;
                    }
                    row2.add(n, createDigitButton(" "));

                    row3.add(createScaledKeyButton("?123", 1.9f, KeyAction.SYMBOL));
                    row3.add(createDigitButton(","));
                    row3.add(createScaledKeyButton("space", 5.2f, KeyAction.SPACE));
                    row3.add(createDigitButton("."));
                    if (this.settings.suffix.isEmpty()) {
                        row3.add(createScaledKeyButton("", 1.9f, KeyAction.DONE));
                    } else {
                        row3.add(createScaledKeyButton(this.settings.suffix, 1.9f, KeyAction.DONE));
                    }

                    List rows = new ArrayList();
                    rows.add(this.createRow(row0));
                    rows.add(this.createRow(row1));
                    rows.add(this.createRow(row2));
                    rows.add(this.createRow(row3));
                    return rows;
                } else if (capsState == CapsState.CAPS_ENABLED) {
                    return this.buildCapsRows();
                } else {
                    if (capsState == CapsState.CAPS_LOCK_ENABLED) {
                        return this.buildCapsRows();
                    }
                }

                return new ArrayList();
        }
    }

    public ArrayList buildAlphaRows(){
        ArrayList row0 = new ArrayList();
        ArrayList row1 = new ArrayList();
        ArrayList row2 = new ArrayList();
        ArrayList row3 = new ArrayList();

        /* Row 0 */
        CharArrays.addKeyPair(this, "Q", row0, "W", "E");
        CharArrays.addKeyPair(this, "R", row0, "T", "Y");
        CharArrays.addKeyPair(this, "U", row0, "I", "O");
        row0.add(createDigitButton("P"));
        row0.add(shuffledIndices(10).get(0), createDigitButton(" "));

        /* Row 1 */
        CharArrays.addKeyPair(this, "A", row1, "S", "D");
        CharArrays.addKeyPair(this, "F", row1, "G", "H");
        CharArrays.addKeyPair(this, "J", row1, "K", "L");
        row1.add(shuffledIndices(9).get(0), createDigitButton(" "));
        row1.add(shuffledIndices(10).get(0), createDigitButton(" "));

        /* Row 2 */
        Button s;
        if ((s = createShiftButton()) != null) {
            row2.add(s);
        }
        CharArrays.addKeyPair(this, "Z", row2, "X", "C");
        CharArrays.addKeyPair(this, "V", row2, "B", "N");
        row2.add(createDigitButton("M"));
        row2.add(createScaledKeyButton("", 1.5f, KeyAction.BACKSPACE));
        int n = shuffledIndices(9).get(0);
        if (n == 0) { n++; }
        else if (n == 8) { n--; }
        row2.add(n, createDigitButton(" "));

        /* Row 3*/
        row3.add(createScaledKeyButton("?123", 1.9f, KeyAction.SYMBOL));
        row3.add(createDigitButton(","));
        row3.add(createScaledKeyButton("space", 5.2f, KeyAction.SPACE));
        row3.add(createDigitButton("."));
        if (settings.suffix.isEmpty()) {
            row3.add(createScaledKeyButton("", 1.9f, KeyAction.DONE));
        } else {
            row3.add(createScaledKeyButton(settings.suffix, 1.9f, KeyAction.DONE));
        }

        ArrayList rows = new ArrayList();
        rows.add(this.createRow(row0));
        rows.add(this.createRow(row1));
        rows.add(this.createRow(row2));
        rows.add(this.createRow(row3));
        return rows;
    }

    public ArrayList buildCapsRows(){
        ArrayList row0 = new ArrayList();
        ArrayList row1 = new ArrayList();
        ArrayList row2 = new ArrayList();
        ArrayList row3 = new ArrayList();

        /* Row 0 */
        CharArrays.addKeyPairWithButton(row0,  createSpecialKey("", ""), this, "", "");
        CharArrays.addKeyPairWithButton(row0,  createSpecialKey("", ""), this, "", "");
        CharArrays.addKeyPairWithButton(row0,  createSpecialKey("", ""), this, "", "");
        CharArrays.addKeyPairWithButton(row0,  createSpecialKey("", ""), this, "", "");
        CharArrays.addKeyPairWithButton(row0,  createSpecialKey("", ""), this, "", "");
        row0.add(shuffledIndices(10).get(0), createDigitButton(" "));

        /* Row 1 */
        CharArrays.addKeyPairWithButton(row1,  createSpecialKey("", ""), this, "", "");
        CharArrays.addKeyPairWithButton(row1,  createSpecialKey("", ""), this, "", "");
        CharArrays.addKeyPairWithButton(row1,  createSpecialKey("", ""), this, "", "");
        CharArrays.addKeyPairWithButton(row1,  createSpecialKey("", ""), this, "", "");
        row1.add( createSpecialKey("", ""));
        row1.add(shuffledIndices(9).get(0), createDigitButton(" "));
        row1.add(shuffledIndices(10).get(0), createDigitButton(" "));

        /* Row 2 */
        Button s;
        if ((s = createShiftButtonAlt()) != null) {
            row2.add(s);
        }
        CharArrays.addKeyPairWithButton(row2,  createSpecialKey("", ""), this, "", "");
        CharArrays.addKeyPairWithButton(row2,  createSpecialKey("", ""), this, "", "");
        CharArrays.addKeyPairWithButton(row2,  createSpecialKey("", ""), this, "", "");
        row2.add( createSpecialKey("", ""));
        row2.add(createScaledKeyButton("", 1.5f, KeyAction.BACKSPACE));
        int n = shuffledIndices(9).get(0);
        if (n == 0) { n++; }
        else if (n == 8) { n--; }
        row2.add(n, createDigitButton(" "));

        /* Row 3*/
        row3.add(createScaledKeyButton("?123", 1.9f, KeyAction.SYMBOL));
        row3.add(createDigitButton(","));
        row3.add(createScaledKeyButton("space", 5.2f, KeyAction.SPACE));
        row3.add(createDigitButton("."));
        if (settings.suffix.isEmpty()) {
            row3.add(createScaledKeyButton("", 1.9f, KeyAction.DONE));
        } else {
            row3.add(createScaledKeyButton(settings.suffix, 1.9f, KeyAction.DONE));
        }

        ArrayList rows = new ArrayList();
        rows.add(this.createRow(row0));
        rows.add(this.createRow(row1));
        rows.add(this.createRow(row2));
        rows.add(this.createRow(row3));
        return rows;
    }

    public Button createShiftButton(){
        if (symbolState == SymbolState.SYMBOLS_DISABLED) {
            if (capsState == CapsState.CAPS_DISABLED) {
                return createScaledKeyButton("", 1.5f, KeyAction.CAPS);
            } else if (capsState == CapsState.CAPS_ENABLED) {
                Button b = createScaledKeyButton("", 1.5f, KeyAction.CAPS);
                b.setTypeface(Typeface.DEFAULT_BOLD);
                return b;
            } else if (capsState == CapsState.CAPS_LOCK_ENABLED) {
                Button b = createScaledKeyButton("", 1.5f, KeyAction.CAPS);
                b.setTypeface(Typeface.DEFAULT_BOLD);
                if (settings.borderColor.length() > 0) {
                    int c = Color.parseColor(settings.highlightColor);
                    b.getBackground().mutate().setTint(c);
                    b.setTextColor(Color.parseColor(settings.trackColor)); // the colour literal was lost in decompiling: the keys' text colour
                }
                return b;
            }
        } else if (symbolState == SymbolState.SYMBOL_ONE_DISPLAYED) {
            return createKeyButton("", KeyAction.ALPHA);
        } else if (symbolState == SymbolState.SYMBOL_TWO_DISPLAYED) {
            return createKeyButton("", KeyAction.ALPHA);
        } // end triple if-else

        return null;
    }

    public Button createShiftButtonAlt(){
        if (symbolState == SymbolState.SYMBOLS_DISABLED) {
            if (capsState == CapsState.CAPS_DISABLED) {
                return createScaledKeyButton("", 1.5f, KeyAction.CAPS);
            } else if (capsState == CapsState.CAPS_ENABLED) {
                Button b = createScaledKeyButton("", 1.5f, KeyAction.CAPS);
                b.setTypeface(Typeface.DEFAULT_BOLD);
                return b;
            } else if (capsState == CapsState.CAPS_LOCK_ENABLED) {
                Button b = createScaledKeyButton("", 1.5f, KeyAction.CAPS);
                b.setTypeface(Typeface.DEFAULT_BOLD);
                if (settings.borderColor.length() > 0) {
                    int c = Color.parseColor(settings.highlightColor);
                    b.getBackground().mutate().setTint(c);
                    b.setTextColor(Color.parseColor(settings.trackColor)); // the colour literal was lost in decompiling: the keys' text colour
                }
                return b;
            }
        } else if (symbolState == SymbolState.SYMBOL_ONE_DISPLAYED) {
            return createKeyButton("", KeyAction.ALPHA);
        } else if (symbolState == SymbolState.SYMBOL_TWO_DISPLAYED) {
            return createKeyButton("", KeyAction.ALPHA);
        } // end triple if-else

        return null;
    }

}
