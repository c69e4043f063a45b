// Stand-in for the swipemenulistview library's SwipeMenuCreator, written for this project from the app's calls.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of a row; SwipeMenuListView calls it once for every row view it builds.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
