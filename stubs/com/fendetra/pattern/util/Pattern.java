/*
 * Stand-in for the pattern-lock library's Pattern (com.fendetra.pattern, no jar can be had): a
 * pattern size, as a number of nodes, for PatternUtil's min/max settings.
 */
package com.fendetra.pattern.util;

public class Pattern {

    private final int nodes;

    public Pattern(int nodes) {
        this.nodes = nodes;
    }

    public int getNodes() {
        return nodes;
    }
}
