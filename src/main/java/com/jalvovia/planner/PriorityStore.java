/*
 * A bounded set of the best keys over a RedBlackTree whose first key is the worst one held; when
 * the store is full, offer evicts that key before adding.
 */
package com.jalvovia.planner;

/**
 * Keeps at most capacity keys, the best ones by the tree's compare mode; the worst is dropped to
 * make room for a better key.
 */
public class PriorityStore {
    private final RedBlackTree tree;
    private final int capacity;

    public PriorityStore(int mode, int capacity) {
        this.tree = new RedBlackTree(mode);
        this.capacity = capacity;
    }

    /**
     * False when the key is already held, or the store is full and the key is not better than
     * its worst.
     */
    public boolean offer(Object key) {
        if (tree.size >= capacity) {
            // A tie with the worst is refused: only a key that tree.compare ranks below the worst
            // gets in, and the worst is polled first to keep the size at capacity.
            if (tree.compare(key, tree.first()) >= 0) return false;
            tree.pollFirst();
        }
        return tree.add(key);
    }

    public boolean remove(Object key) {
        return tree.remove(key) != null;
    }

    /**
     * The worst key, or null when empty.
     */
    public Object peek() {
        return tree.first();
    }

    public int size() {
        return tree.size;
    }

    public Object toList() {
        return tree.toList();
    }
}
