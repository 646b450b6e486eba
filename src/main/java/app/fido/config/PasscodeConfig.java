package app.fido.config;

/** What the passcode screen was started for (its intent extras; see PasscodeManager). */
public final class PasscodeConfig {
    public int type;
    public int maxAuthCount = 5;
    public String authToken;
    public String userName;
    public int passcodeType;
    public int dataMode = 10001;
    public boolean indirectMode;
    public boolean notMaxAuthCount;
}
