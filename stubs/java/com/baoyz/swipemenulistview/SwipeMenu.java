// Stand-in for the swipemenulistview library's SwipeMenu class, written for this project from the app's calls.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a row reveals, in the order they were added (the index onMenuItemClick gets).
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<>();

    /**
     * Takes no Context and is package-private, unlike the library's public SwipeMenu(Context).
     */
    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
