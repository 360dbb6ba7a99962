/*
 * Base for ListView-style adapters backed by a List. The inflater and resources are taken from the
 * context once, at construction, so the context must be non-null.
 */
package com.lorlemex.mobily.dj.ui.adapter.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater layoutInflater;
    protected List<T> objectsList;
    protected Resources resources;


    public BaseListAdapter(Context context, List<T> objectsList) {
        this.context = context;
        this.objectsList = objectsList;
        layoutInflater = LayoutInflater.from(context);
        resources = context.getResources();
    }

    @Override
    public int getCount() {
        return objectsList.size();
    }

    @Override
    public T getItem(int position) {
        return objectsList.get(position);
    }

    /**
     * Keeps the given list itself, not a copy, so the caller's later edits show on the next
     * redraw.
     */
    public void setNewData(List<T> objectsList) {
        this.objectsList = objectsList;
        notifyDataSetChanged();
    }

    /**
     * Ids are positions, so an item's id changes when it moves and ids are not stable across data
     * updates.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
