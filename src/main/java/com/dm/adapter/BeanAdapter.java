package com.dm.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over beans of type T: each row inflates the given layout and is filled by bindView.
 * Names used unqualified by anonymous subclasses (mContext, getContext(), getResources()) are left
 * to the enclosing class.
 */
public abstract class BeanAdapter<T> extends BaseAdapter {

    /** A click on a view inside a row: the row, the clicked view, the row's position and item. */
    public interface InViewClickListener {
        void OnClickListener(View parentV, View v, Integer position, Object values);
    }

    /** Caches the views of a row by id; kept as the row's tag. */
    public static class ViewHolder {
        private final View row;
        private final SparseArray<View> views = new SparseArray<View>();

        private ViewHolder(View row) {
            this.row = row;
        }

        /** The row's holder, made and tagged on first use. */
        public static ViewHolder getHolder(View row) {
            if (!(row.getTag() instanceof ViewHolder)) {
                row.setTag(new ViewHolder(row));
            }
            return (ViewHolder) row.getTag();
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View v = views.get(id);
            if (v == null) {
                v = row.findViewById(id);
                views.put(id, v);
            }
            return (V) v;
        }
    }

    private final Context ctx;
    private final int layoutResId;
    private final List<T> items = new ArrayList<T>();
    private final SparseArray<InViewClickListener> inViewClicks = new SparseArray<InViewClickListener>();

    public BeanAdapter(Context context, int layoutResId) {
        this.ctx = context;
        this.layoutResId = layoutResId;
    }

    public abstract void bindView(View itemV, int position, T jo);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    public T getTItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The adapter's own list; changes to it show after notifyDataSetChanged. */
    public List<T> getValues() {
        return items;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    /** Calls listener when the view with viewId inside a row is clicked. */
    public void setOnInViewClickListener(int viewId, InViewClickListener listener) {
        inViewClicks.put(viewId, listener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(ctx).inflate(layoutResId, parent, false);
        ViewHolder holder = ViewHolder.getHolder(row);
        T item = items.get(position);
        bindView(row, position, item);
        for (int i = 0; i < inViewClicks.size(); i++) {
            InViewClickListener l = inViewClicks.valueAt(i);
            holder.getView(inViewClicks.keyAt(i)).setOnClickListener(v -> l.OnClickListener(row, v, position, item));
        }
        return row;
    }
}
