package com.kk.poem.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * One-row adapter that shows a list's "no data" view below its headers, so the headers stay
 * visible when there is nothing to list.
 */
public class NoDataAdapter extends BaseAdapter {

    private final View noDataView;

    public NoDataAdapter(View noDataView) {
        this.noDataView = noDataView;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // There is no item behind the row, so callers of getItem get null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The same view is returned every time and convertView is ignored, so the view must have
        // no other parent.
        return noDataView;
    }
}
