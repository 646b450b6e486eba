/*
 * Lists the three symbol-page states a keyboard can show.
 */
package app.keyboard;

public enum SymbolState {
    SYMBOLS_DISABLED,
    SYMBOL_ONE_DISPLAYED,
    SYMBOL_TWO_DISPLAYED
}
