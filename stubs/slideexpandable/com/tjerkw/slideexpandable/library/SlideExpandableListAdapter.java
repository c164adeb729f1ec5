/*
 * Stand-in for the SlideExpandableListAdapter of the slideexpandable library, which no registry
 * serves. Written here from how the app uses it: it wraps a ListAdapter, and in each row the view
 * with the toggle id shows or hides the view with the expandable id. Every row starts collapsed and
 * the state is kept per position. It does not animate.
 */
package com.tjerkw.slideexpandable.library;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class SlideExpandableListAdapter extends BaseAdapter {

    private final ListAdapter wrapped;
    private final int toggleButtonId;
    private final int expandableViewId;
    private final SparseBooleanArray expanded = new SparseBooleanArray();

    public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId) {
        this.wrapped = wrapped;
        this.toggleButtonId = toggleButtonId;
        this.expandableViewId = expandableViewId;
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = wrapped.getView(position, convertView, parent);
        View expandable = row.findViewById(expandableViewId);
        expandable.setVisibility(expanded.get(position) ? View.VISIBLE : View.GONE);
        row.findViewById(toggleButtonId).setOnClickListener(v -> {
            expanded.put(position, !expanded.get(position));
            expandable.setVisibility(expanded.get(position) ? View.VISIBLE : View.GONE);
        });
        return row;
    }
}
