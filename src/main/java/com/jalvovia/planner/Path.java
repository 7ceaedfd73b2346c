/*
 * Builds a list of steps and a running schedule, either by copying existing legs or by walking a
 * route's transfer indices through TransitData. Config2.isForward picks whether each transfer is
 * followed from a link onward or back to an earlier link. Config2.timeMode picks whether every
 * link adds a step or only a change of line does.
 */
package com.jalvovia.planner;

import java.util.ArrayList;
import java.util.List;

public class Path
{
    public List<Leg> steps;
    public Schedule2 summary;

    public Path(List<Leg> l, Schedule2 s) {
	this.steps = new ArrayList<Leg>(l.size());
	for (Leg p : l) {
	    this.steps.add(new Leg(p));
	}
	this.summary = new Schedule2(s);
    }

    public Path(Path p) {
	this.steps = new ArrayList<Leg>(p.steps.size());
	for (Leg t : p.steps) {
	    this.steps.add(new Leg(t));
	}
	this.summary = new Schedule2(p.summary);
    }

    public Path(Route r) {
	this.summary = new Schedule2();
	steps = new ArrayList<Leg>();
	Link k = TransitData.getLink(r.startIndex);
	// If the start leg cannot be scheduled, the path is left with no steps.
	if (!summary.applyLeg(r.startIndex)) return;
	// Tracks the line of the last recorded step, so the non-1 time modes can skip links on the
	// same line.
	int line = k.wayIndex;

	if (Config2.isForward) {
	    if (Config2.timeMode == 1) {
		addStep(k.wayIndex, k.fromStation);
		for (int i : r.indices) {
        	    Transfer tr = TransitData.getTransferFrom(i);
		    Link nk = TransitData.getLink(tr.toLink);
		    if (!summary.addSegment(tr.index, nk.index)) {
			// A transfer that cannot be scheduled empties the whole path rather than keeping a
			// partial one.
			steps.clear();
			return;
		    }
		    addStep(nk.wayIndex, nk.fromStation);
		}
	    } else {
		// only a change of line adds a step
		addStep(k.wayIndex, k.fromStation);
		for (int i : r.indices) {
        	    Transfer tr = TransitData.getTransferFrom(i);
		    Link nk = TransitData.getLink(tr.toLink);
		    if (!summary.addSegment(tr.index, nk.index)) {
			steps.clear();
			return;
		    }
		    if (line != nk.wayIndex) {
			addStep(nk.wayIndex, nk.fromStation);
			line = nk.wayIndex;
		    }
		}
	    }
	} else {
	    if (Config2.timeMode == 1) {
		// Walking backward, each step records the link's toStation instead of its fromStation.
		addStep(k.wayIndex, k.toStation);
		for (int i : r.indices) {
        	    Transfer tr = TransitData.getTransferTo(i);
		    Link nk = TransitData.getLink(tr.fromLink);
		    if (!summary.addSegment(tr.index, nk.index)) {
			steps.clear();
			return;
		    }
		    addStep(nk.wayIndex, nk.toStation);
		}
	    } else {
		addStep(k.wayIndex, k.toStation);
		for (int i : r.indices) {
        	    Transfer tr = TransitData.getTransferTo(i);
		    Link nk = TransitData.getLink(tr.fromLink);
		    if (!summary.addSegment(tr.index, nk.index)) {
			steps.clear();
			return;
		    }
		    if (line != nk.wayIndex) {
			addStep(nk.wayIndex, nk.toStation);
			line = nk.wayIndex;
		    }
		}
	    }
	}
    }

    public void addStep(int line, int cStop) {
	Leg L = new Leg(line, cStop);
	steps.add(L);
    }
}
