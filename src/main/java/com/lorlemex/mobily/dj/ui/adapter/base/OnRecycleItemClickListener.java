/*
 * Callbacks for a tap and a long press on a list row, each given the row view, its item and its
 * adapter position.
 */
package com.lorlemex.mobily.dj.ui.adapter.base;

import android.view.View;

public interface OnRecycleItemClickListener<T> {
    void onItemClicked(View view, T item, int position);

    void onItemLongClicked(View view, T item, int position);
}
