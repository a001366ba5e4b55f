/*
 * Moves views between parents without the exception Android throws when a view that has a parent
 * is added elsewhere, and gives views ids.
 */
package com.greedygame.android.core.helper;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewHelper {

    private ViewHelper() {
    }

    /**
     * Detaches the view from its parent, if it has one.
     */
    public static void removeFromParent(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            // A null view, or a parent that is not a view group, is left alone.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    /**
     * Gives the view a generated id unless it has one.
     */
    public static void generateViewId(View view) {
        if (view.getId() == View.NO_ID) {
            view.setId(View.generateViewId());
        }
    }

    /**
     * Adds the child to the parent, detaching it from another parent first; a child already in the
     * parent stays as it is.
     */
    public static void addViewSafe(View child, ViewGroup parent) {
        // Compared by identity, so adding a child to the parent it already has does not reorder
        // it.
        if (child.getParent() != parent) {
            removeFromParent(child);
            parent.addView(child);
        }
    }
}
