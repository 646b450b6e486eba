package fido.protocol;

/**
 * JSON keys are capitalised ("Major", "Minor"), unlike the field names.
 */
public class VersionInfo {

    @json.JsonKey("Major")
    private int major;
    @json.JsonKey("Minor")
    private int minor;

}
