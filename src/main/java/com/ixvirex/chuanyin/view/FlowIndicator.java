/*
 * A ViewFlow switch listener that also receives scroll offsets and is told which flow it belongs
 * to.
 */
package com.ixvirex.chuanyin.view;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

    void onScrolled(int h, int v, int oldh, int oldv);

    void setViewFlow(ViewFlow view);

}
