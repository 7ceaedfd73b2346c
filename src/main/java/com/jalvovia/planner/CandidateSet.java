/*
 * Tracks a growing list of candidates and the position of the best one that is not excluded, where
 * a Comparators result of -1 means ahead of the current best. Excluding and restoring positions
 * keep current on a best available candidate, or at -1 once all are excluded.
 */
package com.jalvovia.planner;

import java.util.ArrayList;
import java.util.List;

public class CandidateSet {

    public int current;
    public List<Candidate> candidates;
    public List<Integer> excluded;

    private int compareToCurrent(Query q) {
	return Comparators.compare(q, getCurrent().query);
    }

    private int compareCandidate(int p) {
        Candidate n = getCurrent();
        return Comparators.compare(getCandidate(p), n);
    }

    public CandidateSet() {
	this.current = -1;
	this.candidates = new ArrayList<Candidate>();
	this.excluded = new ArrayList<Integer>();
    }

    public int addCandidate(Query q, int s) {
	Candidate c = new Candidate(q, s);
	candidates.add(c);
        // The first candidate always becomes current; a later one only if strictly ahead, so ties
        // keep the earlier.
        if (current == -1 || compareToCurrent(q) == -1) current = candidates.size() - 1;
	return candidates.size() - 1;
    }

    public Candidate getCurrent() {
	return getCandidate(current);
    }

    public Candidate getCandidate(int i) {
	return candidates.get(i);
    }

    public boolean isAvailable(int i) { return !excluded.contains(i); }

    public void restore(int i) {
	if (excluded.contains(i)) {
	    // indexOf finds the value's position and remove(int) deletes that slot, since remove(i)
	    // would treat i as a position.
	    excluded.remove(excluded.indexOf(i));
	    if (current == -1 || compareCandidate(i) == -1) {
		current = i;
	    }
	}
    }

    public void exclude(int i) {
	if (excluded.contains(i)) return;
	excluded.add(i);
	if (candidates.size() == excluded.size()) current = -1;
	else if (i == current) {
	    current = -1;
	    // Current was just excluded, so every available position is rescanned; the earliest wins a
	    // tie.
	    for (int j = 0; j < candidates.size(); ++j) {
		if (excluded.contains(j)) continue;
        	if (current == -1 || compareCandidate(j) == -1) {
		    current = j;
		}
	    }
	}
    }
}
