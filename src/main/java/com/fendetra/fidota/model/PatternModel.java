package com.fendetra.fidota.model;

/**
 * State of the pattern screen: pattern type and where the pattern is kept (data mode, indirect mode).
 */
public class PatternModel extends FidoModel {

    private int patternType;
    private int patternDataMode;
    private boolean patternInDirectMode;

    public int getPatternType() {
        return patternType;
    }

    public void setPatternType(int patternType) {
        this.patternType = patternType;
    }

    public int getPatternDataMode() {
        return patternDataMode;
    }

    public void setPatternDataMode(int patternDataMode) {
        this.patternDataMode = patternDataMode;
    }

    public boolean isPatternInDirectMode() {
        return patternInDirectMode;
    }

    public void setPatternInDirectMode(boolean patternInDirectMode) {
        this.patternInDirectMode = patternInDirectMode;
    }
}
