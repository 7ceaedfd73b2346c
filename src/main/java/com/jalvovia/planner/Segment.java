package com.jalvovia.planner;

import java.util.List;

/**
 * -1 in any stop or time field means unset. The no-argument constructor leaves path null.
 */
public class Segment {

    public int departure;
    public int arrival;
    public int fromStop;
    public int toStop;
    public Path path;

    public Segment() {
	this.departure = -1;
	this.arrival = -1;
	this.fromStop = -1;
	this.toStop = -1;
	this.path = null;
    }

    public Segment(int dep, int arr, int from, int to, List<Leg> l, Schedule2 s) {
	this.departure = dep;
	this.arrival = arr;
	this.fromStop = from;
	this.toStop = to;
	// Path copies every leg and the summary.
	this.path = new Path(l, s);
    }
}
