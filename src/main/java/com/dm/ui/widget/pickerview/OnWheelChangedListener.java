package com.dm.ui.widget.pickerview;

/**
 * 滑轮滑动事件接口
 */
public interface OnWheelChangedListener {
    /**
     * 当前轮动事件
     *
     * @param wheel    - 轮对象
     * @param oldValue 前一个值
     * @param newValue 当前值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
