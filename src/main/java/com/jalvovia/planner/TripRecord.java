/*
 * Stores a copied schedule summary and a copied route; the default constructor leaves both null.
 */
package com.jalvovia.planner;

public class TripRecord
{
    public Schedule2 summary = null;

    public Route route = null;

    public TripRecord() {}

    public TripRecord(Schedule2 s, Route r) {
	this.summary = new Schedule2(s);
	this.route = new Route(r);
    }
}
