/*
 * Callback pair for a tap and a long press on the item at a position.
 */
package com.pritarel.eguard.common;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
    void onItemLongClick(View view , int position);
}
