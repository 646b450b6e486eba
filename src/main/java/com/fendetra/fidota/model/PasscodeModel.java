package com.fendetra.fidota.model;

/**
 * State of the passcode screen: passcode type and where the passcode is kept (data mode, indirect mode).
 */
public class PasscodeModel extends FidoModel {

    private int passcodeType;
    private int passcodeDataMode;
    private boolean passcodeInDirectMode;

    public int getPasscodeType() {
        return passcodeType;
    }

    public void setPasscodeType(int passcodeType) {
        this.passcodeType = passcodeType;
    }

    public int getPasscodeDataMode() {
        return passcodeDataMode;
    }

    public void setPasscodeDataMode(int passcodeDataMode) {
        this.passcodeDataMode = passcodeDataMode;
    }

    public boolean isPasscodeInDirectMode() {
        return passcodeInDirectMode;
    }

    public void setPasscodeInDirectMode(boolean passcodeInDirectMode) {
        this.passcodeInDirectMode = passcodeInDirectMode;
    }
}
