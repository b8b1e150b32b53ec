/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase, which no registry serves in
 * the form this app calls (a pull with three choices instead of a refresh). Written from the
 * app's callers: it only names the listener that PullToRefreshScrollView reports to.
 */
package com.handmark.pulltorefresh.library;

public final class PullToRefreshBase {

    /**
     * Called when a pull is released past the threshold, with the choice under the finger:
     * 0 left, 1 middle, 2 right.
     */
    public interface OnSelectListener {
        void onSelected(int select);
    }

    private PullToRefreshBase() {
    }
}
