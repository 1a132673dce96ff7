/*
 * Wraps one row view and remembers each child it finds, so a recycled row runs findViewById at
 * most once per id.
 */
package com.telvolio.webapp.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Caches the child views of one list row, stored as the row's tag.
 */
public class CommonViewHolder {
    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    public CommonViewHolder(View convertView) {
        this.convertView = convertView;
        // The tag lets an adapter get this holder back from a recycled view.
        convertView.setTag(this);
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        // An id that is not found is stored as null, so it is searched again on the next call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public void setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
    }
}
