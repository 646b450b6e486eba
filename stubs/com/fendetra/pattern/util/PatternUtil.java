/*
 * Stand-in for the pattern-lock library's PatternUtil (com.fendetra.pattern, no jar can be had):
 * keeps the smallest and largest pattern size (nodes) in the app's preferences.
 */
package com.fendetra.pattern.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PatternUtil {

    private final SharedPreferences preferences;

    public PatternUtil(Context context) {
        preferences = context.getSharedPreferences("PatternUtil", Context.MODE_PRIVATE);
    }

    public int getPatternMaxNode() {
        return preferences.getInt("PATTERN_MAX_NODE", 0);
    }

    public int getPatternMinNode() {
        return preferences.getInt("PATTERN_MIN_NODE", 0);
    }

    public boolean setPatternMaxNode(Pattern pattern) {
        return preferences.edit().putInt("PATTERN_MAX_NODE", pattern.getNodes()).commit();
    }

    public boolean setPatternMinNode(Pattern pattern) {
        return preferences.edit().putInt("PATTERN_MIN_NODE", pattern.getNodes()).commit();
    }
}
