/*
 * Binds one Note into a list row whose foreground layout sits over a background layout. bindData
 * loads the note's image with Glide and renders its text through the shared MarkdownProcessor. It
 * then uses the note's two int flags to show a month header and the weekday and day labels. A null
 * note gets a placeholder row with a spinner and blank texts. A tap on the foreground passes the
 * bound note to NotesAdapter.OnNoteClickListener.
 */
package com.lorlemex.mobily.dj.ui.adapter.viewholder;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.app.App;
import com.lorlemex.mobily.dj.data.database.entity.Note;
import com.lorlemex.mobily.dj.ui.adapter.NotesAdapter;
import com.lorlemex.mobily.dj.ui.views.markor.format.TextFormat;
import com.lorlemex.mobily.dj.util.Constant;
import com.yydcdut.markdown.MarkdownProcessor;
import com.yydcdut.markdown.MarkdownTextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class NoteItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ViewForegraundBehavior {

    public TextView mDateTextView;
    public TextView noteWeekNameTv;
    public TextView noteWeekDayTv;
    public RelativeLayout viewBackground;
    public ConstraintLayout viewForeground;
    private MarkdownProcessor processor;
    private NotesAdapter.OnNoteClickListener itemClickListener;
    private ConstraintLayout rootRl;
    private ImageView noteImage;
    private TextView noteTitleTv;
    private MarkdownTextView noteTextTv;
    private Note note;

    /**
     * findViews has to run before setListeners, because setListeners reads the fields that
     * findViews assigns.
     */
    @SuppressLint("ClickableViewAccessibility")
    public NoteItemViewHolder(@NonNull View itemView, NotesAdapter.OnNoteClickListener onNoteClickListener, TextFormat textFormat, MarkdownProcessor processor) {
        super(itemView);
        this.itemClickListener = onNoteClickListener;
        this.processor = processor;
        findViews(itemView);
        setListeners();
    }

    private void setListeners() {
        rootRl.setOnClickListener(this);
        viewBackground.setEnabled(false);
        viewForeground.setOnClickListener(this);
    }


    void findViews(@NonNull View itemView) {
        rootRl = itemView.findViewById(R.id.item_note_root);
        noteImage = itemView.findViewById(R.id.tb_play);
        noteTitleTv = itemView.findViewById(R.id.til_record_name);
        noteTextTv = itemView.findViewById(R.id.tv_note_text);
        noteWeekNameTv = itemView.findViewById(R.id.tv_week_name);
        noteWeekDayTv = itemView.findViewById(R.id.tv_week_day);
        mDateTextView = itemView.findViewById(R.id.date_text_view);
        viewBackground = itemView.findViewById(R.id.view_background);
        viewForeground = itemView.findViewById(R.id.view_foreground);
    }

    /**
     * The note is stored so that a later tap can pass it on; the null branch clears it.
     */
    public void bindData(Note note) {
        if (note == null) {
            this.note = null;
            mDateTextView.setVisibility(View.GONE);
            // The spinner drawable is loaded into the note's image view itself, which gives the
            // placeholder row a loading look.
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(App.getInstance());
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(30f);
            circularProgressDrawable.start();
            Glide.with(App.getInstance()).load(circularProgressDrawable).into(noteImage);
            noteTitleTv.setText("");
            markdown("");
            noteWeekNameTv.setText("");
            noteWeekDayTv.setText("");
        } else {
            this.note = note;
            // DiskCacheStrategy.ALL keeps both the original download and the decoded result on
            // disk for later binds.
            Glide.with(App.getInstance())
                    .load(note.getImageUrl())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(noteImage);

            noteTitleTv.setText(noteTitleTv != null ? String.valueOf(note.getTitle()) : "");
            markdown(note.getText());
            // The header uses pattern MMMM yyyy in the US locale, which gives the full English
            // month name followed by a four-digit year.
            if (Constant.intToBoolean(note.getMustHeaderShow())) {
                mDateTextView.setVisibility(View.VISIBLE);
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
                String date = dateFormat.format(note.getDate());
                mDateTextView.setText(date);
            } else {
                mDateTextView.setVisibility(View.GONE);
            }

            if (Constant.intToBoolean(note.getMustWeekShow())) {
                // EEEE gives the full English weekday name and dd gives the two-digit day, so day
                // 7 shows as 07.
                noteWeekNameTv.setText(new SimpleDateFormat("EEEE", Locale.US).format(note.getDate()));
                noteWeekDayTv.setText(new SimpleDateFormat("dd", Locale.US).format(note.getDate()));
            } else {
                // The labels are emptied, not set to GONE.
                noteWeekNameTv.setText("");
                noteWeekDayTv.setText("");
            }
        }
    }

    /**
     * Parses the Markdown source into styled text for the MarkdownTextView; the placeholder path
     * passes an empty string.
     */
    private void markdown(String text) {
        noteTextTv.setText(processor.parse(text));
    }

    private void notifyNoteItemClicked() {
        // A placeholder row has no note to open.
        if (itemClickListener != null && note != null) {
            itemClickListener.onNoteItemClick(note);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_foreground:
                notifyNoteItemClicked();
                break;
        }

    }

    /**
     * Supplies the foreground layout that ViewForegraundBehavior asks for.
     */
    @Override
    public ConstraintLayout getViewForeground() {
        return viewForeground;
    }
}
