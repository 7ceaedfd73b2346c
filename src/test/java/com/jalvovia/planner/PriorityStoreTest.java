/*
 * Checks that PriorityStore(1, 3) keeps the smallest three values offered. A duplicate 3 and a 9
 * larger than every kept value are refused, while 4 displaces 5. peek then gives the largest value
 * kept, and removing one value leaves two.
 */
package com.jalvovia.planner;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PriorityStoreTest {

    @Test
    public void keepsTheBestAndDropsTheWorst() {
        PriorityStore store = new PriorityStore(1, 3);
        assertTrue(store.offer(5));
        assertTrue(store.offer(1));
        assertTrue(store.offer(3));
        assertFalse(store.offer(3));
        assertTrue(store.offer(4));
        assertFalse(store.offer(9));
        assertEquals(4, store.peek());
        assertEquals("[1, 3, 4]", store.toList().toString());
        assertTrue(store.remove(3));
        assertEquals(2, store.size());
    }
}
