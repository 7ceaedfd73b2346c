/*
 * Bundles a route with a path built from it, copying both rather than sharing them.
 */
package com.jalvovia.planner;

public class PathPair
{
    public Route route;
    public Path path;

    public PathPair(PathPair pp) {
	this.route = new Route(pp.route);
	this.path = new Path(pp.path);
    }

    public PathPair(Route r) {
	this.route = new Route(r);
	this.path = new Path(r);
    }
}
