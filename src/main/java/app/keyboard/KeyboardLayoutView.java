/*
 * Supplies the numeric keypad rows that BaseKeyboardView.buildLayout stacks. layoutType 0 gives a
 * fixed 1–9 grid with backspace on the first row and a relocation key beside 0. Any other value
 * reshuffles the ten digits on every createRows call, three per row, with the last digit placed
 * between the relocation and backspace keys. Each row is wrapped by createRow, and every key is
 * built through the base class's helpers.
 */
package app.keyboard;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import input.KeyAction;
import input.KeyboardActionListener;
import app.picker.PickerTheme;

public final class KeyboardLayoutView extends BaseKeyboardView {
    /**
     * 0 selects the fixed order; any other value shuffles.
     */
    public final int layoutType;

    public KeyboardLayoutView(Context context, KeyboardActionListener callback, PickerTheme settings, int layoutType) {
        super(context, callback, settings);
        this.layoutType = layoutType;
    }

    @Override
    public final List createRows(PickerTheme settings) {
        switch (this.layoutType) {
            case 0 -> {
                ArrayList row1 = new ArrayList<>();
                row1.add(createDigitButton("1"));
                row1.add(createDigitButton("2"));
                row1.add(createDigitButton("3"));
                row1.add(createKeyButton("\u232b", KeyAction.BACKSPACE));
                ArrayList row2 = new ArrayList<>();
                row2.add(createDigitButton("4"));
                row2.add(createDigitButton("5"));
                row2.add(createDigitButton("6"));
                ArrayList row3 = new ArrayList<>();
                row3.add(createDigitButton("7"));
                row3.add(createDigitButton("8"));
                row3.add(createDigitButton("9"));
                ArrayList row4 = new ArrayList<>();
                // The relocation key shows ⟳ unless the theme supplies a non-empty suffix label.
                if (this.settings.suffix.isEmpty()) {
                    row4.add(this.createKeyButton("\u27f3", KeyAction.RELOCATION));
                } else {
                    row4.add(this.createKeyButton(this.settings.suffix, KeyAction.RELOCATION));
                }
                row4.add(createDigitButton("0"));
                ArrayList rows = new ArrayList<>();
                rows.add(this.createRow(row1));
                rows.add(this.createRow(row2));
                rows.add(this.createRow(row3));
                rows.add(this.createRow(row4));
                return rows;
            }
            default -> {
                // A fresh random order on every call, so each rebuild rearranges the digits.
                ArrayList digitOrder = BaseKeyboardView.shuffledIndices(10);
                ArrayList row1 = new ArrayList();
                ArrayList row2 = new ArrayList();
                ArrayList row3 = new ArrayList();
                ArrayList row4 = new ArrayList();
                int index = 0;

                // Three digits per row; the last digit sits between the relocation and backspace keys
                for (int digit : (ArrayList<Integer>) digitOrder) {
                    if (index < 3) {
                        row1.add(createDigitButton(Integer.toString(digit)));
                    } else if (3 <= index && index < 6) {
                        row2.add(createDigitButton(Integer.toString(digit)));
                    } else if (6 <= index && index < 9) {
                        row3.add(createDigitButton(Integer.toString(digit)));
                    } else {
                        if (this.settings.suffix.isEmpty()) {
                            row4.add(this.createKeyButton("\u27f3", KeyAction.RELOCATION));
                        } else {
                            row4.add(this.createKeyButton(this.settings.suffix, KeyAction.RELOCATION));
                        }
                        row4.add(this.createDigitButton(Integer.toString(digit)));
                        row4.add(this.createKeyButton("\u232b", KeyAction.BACKSPACE));
                    }
                    ++index;
                }
                ArrayList rows = new ArrayList();
                rows.add(this.createRow(row1));
                rows.add(this.createRow(row2));
                rows.add(this.createRow(row3));
                rows.add(this.createRow(row4));
                return rows;
            }
        }
    }
}
