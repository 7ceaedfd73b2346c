package com.jalvovia.planner;

import java.util.List;

/**
 * A piece of a path, hops startHop to endHop of the path at pathIndex, split at station. -1 in
 * any field means unset. The no-argument constructor leaves path null.
 */
public class Segment {

    public int pathIndex;
    public int startHop;
    public int endHop;
    public int station;
    public Path path;

    public Segment() {
	this.pathIndex = -1;
	this.startHop = -1;
	this.endHop = -1;
	this.station = -1;
	this.path = null;
    }

    public Segment(int pathIndex, int startHop, int endHop, int station, List<Leg> l, Schedule2 s) {
	this.pathIndex = pathIndex;
	this.startHop = startHop;
	this.endHop = endHop;
	this.station = station;
	// Path copies every leg and the summary.
	this.path = new Path(l, s);
    }
}
