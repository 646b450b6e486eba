/*
 * Four keypad states: two resting ends and the two animations between them.
 */
package keypad;

public enum ExpandState {
    COLLAPSED,
    COLLAPSING,
    EXPANDED,
    EXPANDING
}
