/*
 * Declares callbacks for moving an item between two positions and dismissing one.
 */
package com.mivetec.blog.interfaces;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
