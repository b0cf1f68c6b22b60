/*
 * Callbacks a list reports when an item is dragged to another position or swiped away.
 */
package com.rallevio.gyeonggi.bus.view;

public interface ItemTouchHelperListener {
    boolean onItemMove(int from_position, int to_position);
    void onItemSwipe(int position);
}
