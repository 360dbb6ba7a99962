package com.lorlemex.mobily.dj.ui.adapter.base;

import android.view.View;

/**
 * The click listener is read from the adapter once, in the constructor. Holders created earlier
 * don't see a listener set later.
 */
public class BaseViewHolder<V> extends BaseClickListenerViewHolder<V> {

    /***
     * Sets click listeners on the item view.
     * @param adapter  parent to get OnRecycleItemClickListener instance.
     * @param itemView baseView
     */
    public BaseViewHolder(BaseRecyclerViewAdapter adapter, View itemView) {
        super(adapter, adapter.onRecycleItemClickListener, itemView);
    }
}
