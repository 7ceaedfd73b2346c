/*
 * Pairs a copied query with a copied list of criteria; the no-argument form leaves both null.
 */
package com.jalvovia.planner;

import java.util.ArrayList;
import java.util.List;

public class Request {
    public Query query;
    public List<Criterion> constraints;

    public Request() {
	query = null;
	constraints = null;
    }

    public Request(Query q, List<Criterion> c) {
	query = new Query(q);
	constraints = new ArrayList<Criterion>(c.size());
	for (Criterion p : c) {
	    constraints.add(new Criterion(p));
	}
    }
}
