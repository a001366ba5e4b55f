/*
 * Bounds the list by trimming from the front after each single-element add.
 */
package com.greedygame.android.core.utilities;

import java.util.ArrayList;

/**
 * A list that keeps only its last three elements: adding a fourth drops the oldest.
 */
public class SizeBoundArrayList<E> extends ArrayList<E> {

    private static final int MAX_SIZE = 3;

    @Override
    public boolean add(E element) {
        boolean added = super.add(element);
        // Example: [a, b, c] plus d becomes [a, b, c, d], then remove(0) leaves [b, c, d]; the
        // result is still true.
        while (size() > MAX_SIZE) {
            remove(0);
        }
        return added;
    }
}
