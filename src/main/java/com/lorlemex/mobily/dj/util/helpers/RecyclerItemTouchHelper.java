/*
 * Swipe-only ItemTouchHelper callback. For holders that implement ViewForegraundBehavior,
 * selection, drawing and reset all act on the holder's foreground view through the default UI
 * util, so the row's background stays in place and is revealed. Other holders fall back to the
 * standard handling of the whole row when drawing and clearing. A finished swipe is passed on with
 * its direction and adapter position.
 */
package com.lorlemex.mobily.dj.util.helpers;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlemex.mobily.dj.ui.adapter.viewholder.ViewForegraundBehavior;

/**
 * Swipe callback that moves only a row's foreground, so its background shows beneath, and hands
 * each finished swipe to the listener.
 */
public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    private final RecyclerItemTouchHelperListener mListener;

    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        mListener = listener;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Returning false means a drag never reorders rows.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The adapter position can be RecyclerView.NO_POSITION (-1) if the holder is no longer
        // bound to an adapter item. The listener receives it unchanged.
        mListener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder instanceof ViewForegraundBehavior) {
            // When a gesture ends, the holder passed here is null, which fails instanceof and is
            // skipped.
            getDefaultUIUtil().onSelected(((ViewForegraundBehavior) viewHolder).getViewForeground());
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        if (viewHolder instanceof ViewForegraundBehavior) {
            // Only the foreground is translated by dX and dY, so the background underneath stays
            // still and shows through as the row is swiped.
            getDefaultUIUtil().onDraw(c, recyclerView, ((ViewForegraundBehavior) viewHolder).getViewForeground(),
                    dX, dY, actionState, isCurrentlyActive);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof ViewForegraundBehavior) {
            // Resets the foreground's translation once the swipe ends or is cancelled, so a
            // recycled row is not drawn shifted.
            getDefaultUIUtil().clearView(((ViewForegraundBehavior) viewHolder).getViewForeground());
        } else {
            super.clearView(recyclerView, viewHolder);
        }
    }

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
