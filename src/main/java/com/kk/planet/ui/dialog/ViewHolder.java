/*
 * Caches view lookups under a layout's root: the first getView for an id searches the tree, and
 * later calls reuse the result. setText and setImageResource go through the same cache.
 */
package com.kk.planet.ui.dialog;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a TDialog's layout, looked up once by id.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View root;

    public ViewHolder(View root) {
        this.root = root;
    }

    /**
     * The cast is unchecked, so the caller's target type must match the view, or the assignment
     * throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = root.findViewById(id);
            // A null result is stored too, but it reads back as a miss. An id absent from the
            // layout is therefore searched again on every call.
            views.put(id, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int id, int resId) {
        ImageView view = getView(id);
        view.setImageResource(resId);
        return this;
    }
}
