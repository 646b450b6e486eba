package config;

import fido.protocol.PasscodeState;

/**
 * What the biometric screen was started for (its intent extras): the request type in limit, the
 * user in token, and the prompt's texts and authenticators.
 */
public final class AuthConfig extends PasscodeState {
    public int maxAuthCount = 5;
    public String title;
    public String subTitle;
    public String cancelText;
    public String description;
    public int authenticators;
    public boolean notMaxAuthCount;
}
