// Stand-in for the pdfview library's OnPageChangeListener, written for this project from the app's calls.
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {

    /**
     * page counts from 1.
     */
    void onPageChanged(int page, int pageCount);
}
