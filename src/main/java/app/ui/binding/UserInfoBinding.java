package app.ui.binding;

/**
 * The views of UserInfoActivity's layout (2131492911) that the screen keeps: the app bar, the
 * connect button, the name, phone and birthday fields and the auto-connect switch. The screen
 * fills the fields one by one after its lookups.
 */
public final class UserInfoBinding {
    public Object toolbar;
    public Object button;
    public Object birthdayText;
    public Object nameText;
    public Object phoneText;
    public Object autoConnectSwitch;
}
