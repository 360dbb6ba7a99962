package com.lorlemex.mobily.dj.ui.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.lorlemex.mobily.dj.data.database.entity.Note;

import static com.lorlemex.mobily.dj.util.Constant.intToBoolean;

/**
 * Notes are the same item when their ids match, and have the same contents when equals says so.
 */
public class NotesDiffUtilItemCallback extends DiffUtil.ItemCallback<Note> {
    @Override
    public boolean areItemsTheSame(@NonNull Note oldItem, @NonNull Note newItem) {
        return oldItem.getId() == newItem.getId();
    }

    @Override
    public boolean areContentsTheSame(@NonNull Note oldItem, @NonNull Note newItem) {
        return oldItem.equals(newItem);
    }

    @Nullable
    @Override
    public Object getChangePayload(@NonNull Note oldItem, @NonNull Note newItem) {
        Bundle diff = new Bundle();

        // Header and weekday changes are reported only when the date changed too. The adapter's
        // partial bind can only hide them, so a flag that turns on asks for a full bind (null).
        if (oldItem.getDate() != newItem.getDate()) {
            if (oldItem.getMustHeaderShow() != newItem.getMustHeaderShow()) {
                if (intToBoolean(newItem.getMustHeaderShow())) return null;
                // Only true is ever stored, so the adapter reads a missing key as false.
                diff.putBoolean("KEY_HEADER", true);
            }
        }
        if (oldItem.getDate() != newItem.getDate()) {
            if (oldItem.getMustWeekShow() != newItem.getMustWeekShow()) {
                if (intToBoolean(newItem.getMustWeekShow())) return null;
                diff.putBoolean("KEY_WEEK", true);
            }
        }
        // Returning null makes the adapter do a full rebind instead of a partial one.
        if (diff.size() == 0) {
            return null;
        }
        return diff;
    }
}
