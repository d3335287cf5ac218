/*
 * Base adapter whose list grows one page at a time. Every mutator changes the list first and then
 * calls notifyDataSetChanged, so the bound view redraws with the new contents.
 */
package com.dm.ui.widget.pagerlistview;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 带分页功能的adapter 父类
 */
public abstract class PagingBaseAdapter<T> extends BaseAdapter {

    /** 数据对象 */
    protected List<T> items;

    public PagingBaseAdapter(List<T> items) {
        this.items = items;
    }

    public PagingBaseAdapter() {
        // Starts with an empty list, so pages can be appended straight away.
        this.items = new ArrayList<T>();
    }

    /**
     * 追加数据结果
     * @param items
     */
    public void addMoreItems(List<T> items){
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * 追加数据结果
     * @param index
     * @param items
     */
    public void addMoreItems(int index, List<T> items){
        // index must be between 0 and size inclusive, or addAll throws IndexOutOfBoundsException.
        this.items.addAll(index, items);
        this.notifyDataSetChanged();
    }

    /**
     * 清空数据所有内容
     */
    public void removeAllItems(){
        this.items.clear();
        this.notifyDataSetChanged();
    }

}
