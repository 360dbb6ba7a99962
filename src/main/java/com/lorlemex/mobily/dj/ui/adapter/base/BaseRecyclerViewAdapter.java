package com.lorlemex.mobily.dj.ui.adapter.base;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter base for BaseViewHolder: holds the item click listener its holders read and gives the
 * item at a position.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected OnRecycleItemClickListener<T> onRecycleItemClickListener;

    public abstract T getItem(int position);
}
