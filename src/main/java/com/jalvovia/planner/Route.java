/*
 * Holds a start link index and an ordered list of transfer indices that Path walks to build steps;
 * -1 marks an unset start.
 */
package com.jalvovia.planner;

import java.util.ArrayList;
import java.util.List;

public class Route
{
    public int startIndex;
    public List<Integer> indices;

    public Route() {
	this.startIndex = -1;
	indices = new ArrayList<Integer>();
    }

    public Route(Route r) {
	this.startIndex = r.startIndex;
	indices = new ArrayList<Integer>();
	indices.addAll(r.indices);
    }

    public void addIndex(int i) {
	indices.add(i);
    }

    public int indexAt(int i) {
	return indices.get(i);
    }
}
