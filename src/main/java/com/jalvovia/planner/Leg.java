/*
 * An index pair with a copy constructor; Comparators orders it by nodeIndex, then stopIndex.
 */
package com.jalvovia.planner;

/**
 * A pair of indices: a way and a station in a Path, a link and a candidate slot in the searches.
 */
public class Leg {
    public int nodeIndex;
    public int stopIndex;

    public Leg(int nodeIndex, int stopIndex) {
        this.nodeIndex = nodeIndex;
        this.stopIndex = stopIndex;
    }

    public Leg(Leg l) {
        this(l.nodeIndex, l.stopIndex);
    }
}
