// Stand-in for the swipemenulistview library's SwipeMenuItem class, written for this project from the app's calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's menu: background, width in pixels (0 = as wide as its content), an icon drawn
 * above the title, and the title's text, size in sp (0 = default) and colour.
 */
public class SwipeMenuItem {
    Drawable background;
    int width;
    int icon;
    String title;
    int titleSize;
    int titleColor = Color.BLACK;

    /**
     * The context is not needed by the stand-in; the item's view is built by the list.
     */
    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Keeps the id only; the library's item resolves it to a Drawable through its Context at once.
     */
    public void setIcon(int resId) {
        this.icon = resId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
