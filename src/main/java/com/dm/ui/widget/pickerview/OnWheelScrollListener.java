package com.dm.ui.widget.pickerview;

/**
 * 滚动开始/结束事件接口
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始
     *
     * @param wheel
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚动结束
     *
     * @param wheel
     */
    void onScrollingFinished(WheelView wheel);
}
