/*
 * Maps each integer key to a forward and a backward segment tree, kept in three parallel lists
 * that share one position per key. Keys are found by a linear indexOf, and a new key always gets
 * both trees at once, so the lists stay aligned even when only one side is given.
 */
package com.jalvovia.planner;

import java.util.ArrayList;
import java.util.List;

public class DualTreeIndex {

    public List<Integer> keys;
    public List<RedBlackTree> forwardTrees;
    public List<RedBlackTree> backwardTrees;

    public int keyAt(int i) {
	return keys.get(i);
    }

    public DualTreeIndex() {
	this.keys = new ArrayList<Integer>();
	this.forwardTrees = new ArrayList<RedBlackTree>();
	this.backwardTrees = new ArrayList<RedBlackTree>();
    }

    public void addPair(int key, Segment forward, Segment backward) {
	RedBlackTree newFT, newBT;
	int index = keys.indexOf(key);
	if (index == -1) {
	    // Mode 12 makes the trees order segments with Comparators.compare(Segment, Segment).
	    newFT = new RedBlackTree(12);
	    newBT = new RedBlackTree(12);
	    newFT.add(forward);
	    newBT.add(backward);
	    keys.add(key);
	    forwardTrees.add(newFT);
	    backwardTrees.add(newBT);
	} else {
	    forwardTree(index).add(forward);
	    backwardTree(index).add(backward);
	}
    }

    public boolean addForward(int key, Segment forward) {
	RedBlackTree newFT, newBT;
	int index = keys.indexOf(key);
	if (index == -1) {
	    newFT = new RedBlackTree(12);
	    // The backward tree is created empty so this key still has one at the matching position.
	    newBT = new RedBlackTree(12);
	    newFT.add(forward);
	    keys.add(key);
	    forwardTrees.add(newFT);
	    backwardTrees.add(newBT);
	    return true;
	} else return forwardTree(index).add(forward);
    }

    public RedBlackTree forwardTree(int i) {
	return forwardTrees.get(i);
    }

    public boolean addBackward(int key, Segment backward) {
	RedBlackTree newFT, newBT;
	int index = keys.indexOf(key);
	if (index == -1) {
	    newFT = new RedBlackTree(12);
	    newBT = new RedBlackTree(12);
	    newBT.add(backward);
	    keys.add(key);
	    forwardTrees.add(newFT);
	    backwardTrees.add(newBT);
	    return true;
	} else return backwardTree(index).add(backward);
    }

    public RedBlackTree backwardTree(int i) {
	return backwardTrees.get(i);
    }
}
