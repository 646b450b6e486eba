/*
 * Adds four string fields and an int level to the PasscodeState fields.
 */
package fido.protocol;

public final class ResultInfo extends PasscodeState {

    public String title;
    public String summary;
    public String label;
    public String link;
    public int level;

}
