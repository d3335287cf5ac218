package com.dm.ui.widget.pickerview;

/**
 * 适配器定义为用于显示滚项接口。
 */
public interface WheelAdapter {
    /**
     *
     * @return 滑轮项个数
     */
    int getItemsCount();

    /**
     * 获取给定索引条目
     *
     * @param index 项目的位置
     * @return 项目文本
     */
    String getItem(int index);

    /**
     *  其他项目名称中最大的长度
     *
     * @return 最大项长度或-1以避免内部计算
     */
    int getMaximumLength();
}
