/*
 * A pair of search indices with a copy constructor, so a step can be changed without touching the
 * one it was copied from.
 */
package com.jalvovia.planner;

/**
 * A step of a search: reaching a link, through a transfer or (transferIndex -1) as the first link.
 */
public class Criterion {
    public int transferIndex;
    public int linkIndex;

    public Criterion(int transferIndex, int linkIndex) {
        this.transferIndex = transferIndex;
        this.linkIndex = linkIndex;
    }

    public Criterion(Criterion c) {
        this(c.transferIndex, c.linkIndex);
    }
}
