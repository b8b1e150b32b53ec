package com.ixvirex.chuanyin.view;

import android.view.View;

/**
 * The flow of views a FlowIndicator follows. No screen builds one; only its switch callback is
 * named, which FlowIndicator extends.
 */
public class ViewFlow {

    /**
     * Told the view now shown and its position.
     */
    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }
}
