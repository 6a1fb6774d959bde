/*
 * Returns the vertical scroll distance as the list's layout manager computes it, in that manager's
 * own units.
 */
package com.lorlara.prefs;

import android.support.v7.widget.RecyclerView;

public final class RecyclerScrollHelper {

    /**
     * 0 when the list is scrolled to the top.
     */
    public static int getScrollOffset(RecyclerView recyclerView) {
        return recyclerView.computeVerticalScrollOffset();
    }
}
