/*
 * Holds a schedule summary together with the last criterion applied to it.
 */
package com.jalvovia.planner;

public class Query {
    public Schedule2 summary;
    public Criterion criteria;

    public Query() {
	this.summary = new Schedule2();
	this.criteria = null;
    }

    public Query(Query v) {
	this.summary = new Schedule2(v.summary);
	this.criteria = new Criterion(v.criteria);
    }

    public boolean apply(Criterion c) {
	this.criteria = new Criterion(c);
	// A transferIndex of -1 marks a first leg, which starts the schedule instead of extending it.
	if (c.transferIndex == -1) return summary.applyLeg(c.linkIndex);
	return summary.addSegment(c.transferIndex, c.linkIndex);
    }
}
