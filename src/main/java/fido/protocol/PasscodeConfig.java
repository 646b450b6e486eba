/*
 * Adds name, total, size and ready fields to those inherited from PasscodeState.
 */
package fido.protocol;

public final class PasscodeConfig extends PasscodeState {

    public String name;
    public int total;
    public int size;
    public boolean ready;

}
