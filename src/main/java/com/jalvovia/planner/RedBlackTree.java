/*
 * Implements a red-black search tree over untyped keys, ordered by a comparator chosen through an
 * integer mode, with rotations and recoloring after each insert and delete. add rejects equal
 * keys, and put replaces them, optionally only when a second mode ranks the new key first. first
 * and pollFirst take the rightmost, greatest key, and pollLast takes the leftmost, smallest key.
 */
package com.jalvovia.planner;

import java.util.ArrayList;
import java.util.List;

public class RedBlackTree
{
    private static byte RED = 1, BLACK = 0;

    /**
     * Lifts p's right child r into p's place and hands r's left subtree to p; p.right must be
     * non-null. Parent links and root are updated, so the in-order sequence stays the same.
     */
    private void rotateLeft(TreeNode p) {
        TreeNode r = p.right;
        p.right = r.left;
        if (r.left != null) r.left.parent = p;
        r.parent = p.parent;
        if (p.parent == null) this.root = r;
        else if (p.parent.left == p) p.parent.left = r;
        else p.parent.right = r;
        r.left = p;
        p.parent = r;
    }

    /**
     * Mirror of rotateLeft that lifts p's left child, which must be non-null.
     */
    private void rotateRight(TreeNode p) {
        TreeNode l = p.left;
        p.left = l.right;
        if (l.right != null) l.right.parent = p;
        l.parent = p.parent;
        if (p.parent == null) this.root = l;
        else if (p.parent.right == p) p.parent.right = l;
        else p.parent.left = l;
        l.right = p;
        p.parent = l;
    }

    /**
     * Binary search by compare, returning the first node found equal, or null.
     */
    private TreeNode findNode(Object k) {
        TreeNode p = this.root;
        while (p != null) {
            int cmp = compare(k, p.key);
            if (cmp == 0) return p;
            else if (cmp < 0) p = p.left;
            else p = p.right;
        }
        return null;
    }

    /**
     * Restores the colour rules after x is linked in as a leaf: while x and its parent are both
     * red, a red uncle is recoloured and the check moves to the grandparent; otherwise rotations
     * lift the parent above the grandparent.
     */
    private void fixAfterInsert(TreeNode x) {
        x.color = RED;
	while (x != null && x.parent != null && x.parent.color == RED)
	{
            if (x.parent == x.parent.parent.left)
	    {
                TreeNode y = x.parent.parent.right;
                if (y != null && y.color == RED)
	        {
                    x.parent.color = BLACK;
                    y.color = BLACK;
                    x.parent.parent.color = RED;
                    x = x.parent.parent;
	    	}
                else
	        {
                    // An inner child is first rotated to the outer side, so the final rotation at
                    // the grandparent straightens the red pair.
                    if (x == x.parent.right)
		    {
                        x = x.parent;
                        rotateLeft(x);
		    }
                    x.parent.color = BLACK;
                    x.parent.parent.color = RED;
                    if (x.parent.parent != null) rotateRight(x.parent.parent);
	        }
	    }
	    else
	    {
                TreeNode y = x.parent.parent.left;
                if (y != null && y.color == RED)
	        {
                    x.parent.color = BLACK;
                    y.color = BLACK;
                    x.parent.parent.color = RED;
                    x = x.parent.parent;
	    	}
                else
	        {
                    if (x == x.parent.left)
		    {
                        x = x.parent;
                        rotateRight(x);
		    }
                    x.parent.color = BLACK;
                    x.parent.parent.color = RED;
                    if (x.parent.parent != null) rotateLeft(x.parent.parent);
	        }
	    }
	}

	// Recolouring can leave the root red; forcing it black keeps the black count equal on every
	// path.
	this.root.color = BLACK;
    }

    /**
     * Removing a black node leaves x's side one black short; the loop moves the deficit up by
     * turning a black sibling red, or settles it with rotations around x.parent and then sets x to
     * root.
     */
    private void fixAfterDelete(TreeNode x) {
	while (x != this.root && x.color == BLACK)
	{
	    if (x == x.parent.left)
	    {
		TreeNode w = x.parent.right;
		if (w != null && w.color == RED)
		{
		    w.color = BLACK;
		    x.parent.color = RED;
		    rotateLeft(x.parent);
		    w = x.parent.right;
		}
		if ((w.left == null || w.left.color == BLACK)
		&&  (w.right == null || w.right.color == BLACK))
		{
		    w.color = RED;
		    x = x.parent;
	    	}
	    	else
		{
		    if (w.right == null || w.right.color == BLACK)
		    {
			if (w.left != null) w.left.color = BLACK;
			w.color = RED;
			rotateRight(w);
			w = x.parent.right;
		    }
		    w.color = x.parent.color;
		    x.parent.color = BLACK;
		    if (w.right != null) w.right.color = BLACK;
		    rotateLeft(x.parent);
		    x = this.root;
	        }
	    }
	    else
	    {
		TreeNode w = x.parent.left;
		if (w != null && w.color == RED)
		{
		    w.color = BLACK;
		    x.parent.color = RED;
		    rotateRight(x.parent);
		    w = x.parent.left;
		}
		if ((w.right == null || w.right.color == BLACK)
		&&  (w.left == null || w.left.color == BLACK))
		{
		    w.color = RED;
		    x = x.parent;
	    	}
	    	else
		{
		    if (w.left == null || w.left.color == BLACK)
		    {
			if (w.right != null) w.right.color = BLACK;
			w.color = RED;
			rotateLeft(w);
			w = x.parent.left;
		    }
		    w.color = x.parent.color;
		    x.parent.color = BLACK;
		    if (w.left != null) w.left.color = BLACK;
		    rotateRight(x.parent);
		    x = this.root;
	        }
	    }
	}

        x.color = BLACK;
    }

    /**
     * Follows right links, so it returns the node with the greatest key, or null for an empty
     * tree.
     */
    private TreeNode firstNode() {
        TreeNode p = this.root;
	if (p != null) while (p != null && p.right != null) p = p.right;
	return p;
    }

    /**
     * A node with two children takes its in-order successor's key, and the successor is unlinked
     * instead, so at most one child is left to splice up.
     */
    private void deleteNode(TreeNode p) {
	if (p.left != null && p.right != null)
	{
	    TreeNode r = p.right;
	    while (r.left != null) r = r.left;
	    p.key = r.key;
	    p = r;
	}

	TreeNode c = p.left != null ? p.left : p.right;
	if (c != null)
	{
	    c.parent = p.parent;
	    if (p.parent == null) this.root = c;
	    else if (p == p.parent.left) p.parent.left = c;
	    else p.parent.right = c;
	    if (p.color == BLACK) fixAfterDelete(c);
	}
	else if (p.parent == null) this.root = null;
	else
	{
	    // A black leaf is rebalanced while still linked, because fixAfterDelete needs its parent
	    // and sibling; only then is it detached.
	    if (p.color == BLACK) fixAfterDelete(p);
            if (p == p.parent.left) p.parent.left = null;
            else p.parent.right = null;
	}
    }

    /**
     * Follows left links and returns the node with the smallest key.
     */
    private TreeNode lastNode() {
	TreeNode p = this.root;
        if (p != null) while (p != null && p.left != null) p = p.left;
	return p;
    }

    public TreeNode root = null;
    public int size = 0;
    public int mode = 0;

    /**
     * Casts both keys to the type that mode names and calls the matching Comparators overload;
     * mode 1 compares toString values parsed as ints. Any other mode returns 0, so add accepts
     * only the first key.
     */
    public int compare(Object a, Object b) {
        if (this.mode == 1) {
	    return Comparators.compare(Integer.parseInt(a.toString()), Integer.parseInt(b.toString()));
        } else if (this.mode == 2) {
	    return Comparators.compare((Leg) a, (Leg) b);
        } else if (this.mode == 6) {
	    return Comparators.compare((Candidate) a, (Candidate) b);
        } else if (this.mode == 7) {
	    return Comparators.compare((Request) a, (Request) b);
        } else if (this.mode == 9) {
	    return Comparators.compare((PathPair) a, (PathPair) b);
        } else if (this.mode == 12) {
	    return Comparators.compare((Segment) a, (Segment) b);
        } else if (this.mode == 15) {
	    return Comparators.compareSecondary((PathPair) a, (PathPair) b);
        } else if (this.mode == 16) {
	    return Comparators.compareTertiary((PathPair) a, (PathPair) b);
        } else return 0;
    }

    public RedBlackTree(int m) {
        this.mode = m;
    }

    /**
     * Inserts k unless a key comparing equal is present, in which case it returns false and leaves
     * the tree unchanged.
     */
    public Boolean add(Object k) {
	TreeNode p = this.root;
        if (p == null)
	{
            this.root = new TreeNode(k, null);
            this.root.color = BLACK;
            this.size++;
            return true;
        }
        else
	{
            while (true)
	    {
                int cmp = compare(k, p.key);
                if (cmp == 0)
		    return false;
                else if (cmp < 0)
		{
		    if (p.left != null) p = p.left;
                    else
		    {
                        p.left = new TreeNode(k, p);
                        fixAfterInsert(p.left);
                        this.size++;
                        return true;
                    }
                } 
		else if (cmp > 0)
		{
		    if (p.right != null) p = p.right;
		    else
		    {
                        p.right = new TreeNode(k, p);
                        fixAfterInsert(p.right);
	                this.size++;
                        return true;
                    }
                }
	    }
	}
    }

    public Object first() {
	TreeNode n = firstNode();
	if (n != null) return n.key;
	else return null;
    }

    /**
     * Inserts k and returns null, or on an equal key returns whichever key is no longer stored:
     * the old one if replaced, otherwise k itself.
     */
    public Object put(Object k, int m) {
	TreeNode t = this.root;
        if (t != null)
	{
            while (true)
	    {
		int cmp = compare(k, t.key);
		if (cmp == 0) {
		    // on a tie, compare again under mode m; the stored key is only replaced if the new one sorts before it
		    if (this.mode != m) {
			// If m equals mode, this tie-break is skipped and the stored key is always replaced.
			int oldMode = this.mode;
			this.mode = m;
			cmp = compare(k, t.key);
			this.mode = oldMode;
			if (cmp >= 0) return k;
		    }
		    Object old = t.key;
		    t.key = k;
		    return old;
		} else if (cmp < 0) {
		    if (t.left != null) t = t.left;
		    else
		    {
			t.left = new TreeNode(k, t);
			t = t.left;
			break;
		    }
	    	} else if (cmp > 0) {
		    if (t.right != null) t = t.right;
		    else
		    {
			t.right = new TreeNode(k, t);
			t = t.right;
			break;
		    }
	    	}
	    }
	    // Only a newly linked node reaches here; a replacement has already returned and leaves
	    // size unchanged.
	    fixAfterInsert(t);
        }
	else
	{
            this.root = new TreeNode(k, null);
            this.root.color = BLACK;
        }
        this.size++;
        return null;
    }

    /**
     * Recursive left, node, right walk that appends keys smallest first; recursion depth equals
     * the tree height.
     */
    public void inorder(TreeNode n, List<Object> l) {
	if (n != null) {
	    inorder(n.left, l);
	    l.add(n.key);
	    inorder(n.right, l);
	}
    }

    public Object pollFirst() {
        TreeNode n = firstNode();
        if (n == null) return null;
        Object t = n.key;
        deleteNode(n);
	this.size--;
        return t;
    }

    /**
     * Removes the node found equal to k and returns its stored key, which may be a different
     * object from k.
     */
    public Object remove(Object k) {
	TreeNode n = findNode(k);
	if (n == null) return null;
	Object t = n.key;
	deleteNode(n);
	this.size--;
	return t;
    }

    public Object pollLast() {
        TreeNode n = lastNode();
        if (n == null) return null;
        Object k = n.key;
        deleteNode(n);
	this.size--;
        return k;
    }

    /**
     * Returns a new list of all keys in ascending compare order, typed as Object.
     */
    public Object toList() {
	List<Object> l = new ArrayList<Object>(this.size);
        inorder(this.root, l);
	return l;
    }
}
