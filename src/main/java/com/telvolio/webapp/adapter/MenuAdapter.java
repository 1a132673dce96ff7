/*
 * Feeds a list of items to a ListView. Each row is inflated from one layout and tagged with a
 * CommonViewHolder. Recycled rows reuse that holder through the tag, and the subclass's convert
 * fills each position. The list is kept by reference, so a caller that changes it must notify the
 * adapter.
 */
package com.telvolio.webapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter that inflates one layout per row and lets the subclass fill it in convert().
 */
public abstract class MenuAdapter<T> extends BaseAdapter {
    private final Context context;
    private final int layoutRes;
    private List<T> data = new ArrayList<>();

    public MenuAdapter(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    /**
     * Replaces the rows; null means none. Call notifyDataSetChanged() afterwards.
     */
    public void setData(List<T> data) {
        // Null becomes an empty list, so getCount never throws.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so they change whenever the data is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            holder = new CommonViewHolder(convertView);
        } else {
            // A recycled view always carries the holder set when it was inflated, since only this
            // method creates rows.
            holder = (CommonViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position));
        return convertView;
    }

    protected abstract void convert(CommonViewHolder holder, T item);
}
