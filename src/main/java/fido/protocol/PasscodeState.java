/*
 * Base with public token, active, count and limit fields and no methods.
 */
package fido.protocol;

public abstract class PasscodeState {

    public String token;
    public boolean active;
    public int count;
    public int limit;

}
