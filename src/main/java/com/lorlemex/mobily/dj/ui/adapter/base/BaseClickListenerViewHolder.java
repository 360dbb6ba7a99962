/*
 * Item view holder that wires clicks on its whole row. One constructor forwards taps to a plain
 * View.OnClickListener. The other looks up the row's item through the adapter at the current
 * adapter position, then passes view, item and position to an OnRecycleItemClickListener for taps
 * and long presses. After the listener runs, each path calls an empty hook that subclasses can
 * override.
 */
package com.lorlemex.mobily.dj.ui.adapter.base;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class BaseClickListenerViewHolder<V> extends RecyclerView.ViewHolder {
    /**
     * Set only by the adapter-based constructor, and null otherwise.
     */
    protected BaseRecyclerViewAdapter adapter;

    /***
     * Forwards clicks on the item view to the given listener.
     */
    public BaseClickListenerViewHolder(View.OnClickListener listener, View itemView) {
        super(itemView);
        // listener is called with no null check, so it must be non-null. On this path the hook
        // always receives a null item.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                onClickPerformed(v, null);
            }
        });
    }

    public BaseClickListenerViewHolder(final BaseRecyclerViewAdapter adapter, final OnRecycleItemClickListener<V> onRecycleItemClickListener, final View itemView) {
        super(itemView);
        this.adapter = adapter;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is fetched when the click happens, not when the row is bound, so it
                // matches the row's current position after inserts or moves.
                int position = getAdapterPosition();
                V item = (V) adapter.getItem(position);
                if (null != onRecycleItemClickListener) {
                    onRecycleItemClickListener.onItemClicked(itemView, item, position);
                }
                onClickPerformed(v, item);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = getAdapterPosition();
                V item = (V) adapter.getItem(position);
                if (null != onRecycleItemClickListener) {
                    onRecycleItemClickListener.onItemLongClicked(itemView, item, position);
                }
                onLongClickPerformed(v, item);
                // Returning true consumes the long press, so no tap fires after it.
                return true;
            }
        });
    }

    protected void onClickPerformed(View v, @Nullable V item) {
    }

    protected void onLongClickPerformed(View v, @Nullable V item) {
    }
}
