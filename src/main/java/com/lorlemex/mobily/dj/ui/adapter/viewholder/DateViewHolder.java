/*
 * Row holder that shows the month and year of a Note's date.
 */
package com.lorlemex.mobily.dj.ui.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.data.database.entity.Note;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateViewHolder extends RecyclerView.ViewHolder {

    private TextView mDateTextView;

    public DateViewHolder(@NonNull View itemView) {
        super(itemView);
        mDateTextView = itemView.findViewById(R.id.date_text_view);
    }

    /**
     * Formats with pattern MMMM yyyy in the US locale, which gives the full English month name
     * followed by the four-digit year. A new formatter is built on each call.
     */
    public void bindData(Note note) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
        String date = dateFormat.format(note.getDate());
        mDateTextView.setText(date);
    }
}
