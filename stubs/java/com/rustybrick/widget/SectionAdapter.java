// Replacement for the maker's unpublished library: a list adapter of items and section headers,
// kept in the order added, with two row types; headers are not clickable.
package com.rustybrick.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionAdapter extends BaseAdapter {
    private final List<Object> rows = new ArrayList<>();
    private final List<Boolean> headers = new ArrayList<>();

    public abstract View getItemView(int partition, View convertView, ViewGroup parent, int position, Object itemAtPosition);

    public abstract View getHeaderView(int partition, View convertView, ViewGroup parent, int position, Object itemAtPosition);

    public void addItem(Object item) {
        rows.add(item);
        headers.add(false);
    }

    public void addHeader(Object header) {
        rows.add(header);
        headers.add(true);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return headers.get(position) ? 1 : 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !headers.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int partition = 0;
        for (int i = 0; i <= position; i++)
            if (headers.get(i))
                partition++;
        return headers.get(position) ? getHeaderView(partition, convertView, parent, position, rows.get(position))
                : getItemView(partition, convertView, parent, position, rows.get(position));
    }
}
