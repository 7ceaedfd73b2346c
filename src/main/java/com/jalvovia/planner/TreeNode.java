/*
 * A tree node holding a key, child and parent links, and a colour byte.
 */
package com.jalvovia.planner;

public class TreeNode {
    public Object key;
    public TreeNode left;
    public TreeNode right;
    public TreeNode parent;
    public byte color;

    public TreeNode(Object key, TreeNode parent) {
        this.key = key;
        this.parent = parent;
    }
}
