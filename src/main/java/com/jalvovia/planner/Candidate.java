/*
 * Holds a private copy of a query together with an index, which is -1 when unset.
 */
package com.jalvovia.planner;

public class Candidate {
    public Query query;
    public int index;

    public Candidate() {
        query = new Query();
	index = -1;
    }

    public Candidate(Query q, int i) {
	query = new Query(q);
	index = i;
    }
}
