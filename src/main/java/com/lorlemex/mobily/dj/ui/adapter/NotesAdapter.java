/*
 * Shows a paged list of notes, each rendered by a note view holder that shares one markdown
 * processor and one markdown text format built here. Paging and change detection come from
 * PagedListAdapter with NotesDiffUtilItemCallback. During a full bind each note is compared with
 * the note before it, and flags for showing a month header and a weekday label are written onto
 * the Note before the holder binds it. When the diff yields a payload Bundle, the partial bind
 * only hides the header or clears the weekday labels instead of rebinding the whole row.
 */
package com.lorlemex.mobily.dj.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.app.App;
import com.lorlemex.mobily.dj.data.database.entity.Note;
import com.lorlemex.mobily.dj.ui.adapter.viewholder.DateViewHolder;
import com.lorlemex.mobily.dj.ui.adapter.viewholder.NoteItemViewHolder;
import com.lorlemex.mobily.dj.ui.views.markor.format.TextFormat;
import com.lorlemex.mobily.dj.ui.views.rxmarkdown.loader.OKLoader;
import com.yydcdut.markdown.MarkdownConfiguration;
import com.yydcdut.markdown.MarkdownProcessor;
import com.yydcdut.markdown.syntax.text.TextFactory;
import com.yydcdut.markdown.theme.ThemeSunburst;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.lorlemex.mobily.dj.util.Constant.booleanToInt;
import static com.lorlemex.mobily.dj.util.Constant.intToBoolean;
import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;

public class NotesAdapter extends PagedListAdapter<Note, RecyclerView.ViewHolder> {
    private static final int TYPE_DATE = 0;
    private static final int TYPE_NOTE = 1;
    /**
     * Reused for every bind to split the previous and current note dates into calendar fields in
     * the device's default time zone.
     */
    private Calendar day1 = Calendar.getInstance(), day2 = Calendar.getInstance();
    private List<Note> noteList = new ArrayList<>();
    private @Nullable
    OnNoteClickListener itemClickListener;
    private SparseArray<Note> datess = new SparseArray<>();
    private MarkdownProcessor processor;
    private TextFormat _textFormat;


    public NotesAdapter(OnNoteClickListener itemClickListener,Activity context) {
        super(new NotesDiffUtilItemCallback());
        this.itemClickListener = itemClickListener;
        // Built once and passed, together with the processor, to every note holder rather than
        // created per row.
        _textFormat =  TextFormat.getFormat(R.id.action_format_markdown, context);

        final MarkdownConfiguration configuration = new MarkdownConfiguration.Builder(App.getInstance())
                .setDefaultImageSize(50, 50)
                .setBlockQuotesLineColor(0xff33b5e5)
                .setHeader1RelativeSize(1.6f)
                .setHeader2RelativeSize(1.5f)
                .setHeader3RelativeSize(1.4f)
                .setHeader4RelativeSize(1.3f)
                .setHeader5RelativeSize(1.2f)
                .setHeader6RelativeSize(1.1f)
                .setHorizontalRulesColor(0xff99cc00)
                .setCodeBgColor(0xffffff)
                .setTodoColor(0xffaa66cc)
                .setTodoDoneColor(0xffff8800)
                .setUnOrderListColor(0xff00ddff)
                .setRxMDImageLoader(new OKLoader(App.getInstance()))
                .setHorizontalRulesHeight(1)
                .setLinkFontColor(Color.BLUE)
                .showLinkUnderline(true)
                .setTheme(new ThemeSunburst())
                .build();

        // The processor gets the text factory and the configuration above; both are set before any
        // holder can receive it.
        processor = new MarkdownProcessor(App.getInstance());
        processor.factory(TextFactory.create());
        processor.config(configuration);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_DATE: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date, parent, false);
                return new DateViewHolder(view);
            }
            case TYPE_NOTE: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note, parent, false);

                return new NoteItemViewHolder(view, itemClickListener,_textFormat,processor);
            }
        }
        throw new IllegalStateException("Unknown view type");

    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {

        // An empty payload list means a full rebind, which super forwards to the two-argument
        // onBindViewHolder below.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {

            if (holder.getItemViewType() == TYPE_NOTE) {

                // Only the first payload is read. It is the Bundle from getChangePayload, whose
                // KEY_HEADER and KEY_WEEK flags only switch those parts off, so here they are
                // hidden or blanked and never shown.
                Bundle bundle = (Bundle) payloads.get(0);
                if (bundle.size() != 0) {
                    boolean header = bundle.getBoolean("KEY_HEADER");
                    boolean week = bundle.getBoolean("KEY_WEEK");

                    if (header) {
                        NoteItemViewHolder view = ((NoteItemViewHolder) holder);
                        view.mDateTextView.setVisibility(View.GONE);
                    }
                    if (week) {
                        NoteItemViewHolder view = ((NoteItemViewHolder) holder);
                        view.noteWeekNameTv.setText("");
                        view.noteWeekDayTv.setText("");

                    }
                }
            }
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_DATE: {
                ((DateViewHolder) holder).bindData(datess.get(position));
                break;
            }
            case TYPE_NOTE: {
                Note curItem = getItem(position);
                // Position 0 has no previous note; at other positions getItem may return null for
                // a page placeholder that is not loaded yet.
                Note prevItem = position == 0 ? null : getItem(position - 1);

                if (prevItem == null) {
                    if (curItem != null) {
                        // With no previous note, the first row always shows both header and
                        // weekday, while a later row after a null placeholder shows neither.
                        if (position == 0) {
                            getItem(position).setMustHeaderShow(booleanToInt(true));
                            getItem(position).setMustWeekShow(booleanToInt(true));

                        } else {
                            getItem(position).setMustHeaderShow(booleanToInt(false));
                            getItem(position).setMustWeekShow(booleanToInt(false));
                        }
                    }
                } else {
                    if (curItem != null) {
                        day1.setTimeInMillis(prevItem.getDate());
                        day2.setTimeInMillis(curItem.getDate());

                        // The header appears when month or year differs from the previous note:
                        // prev 31 Jan and current 1 Feb give true, while prev 3 Mar and current 20
                        // Mar give false.
                        if (position == 0 || day2.get(MONTH) != day1.get(MONTH) || day2.get(YEAR) != day1.get(YEAR)) {
                            getItem(position).setMustHeaderShow(booleanToInt(true));
                        } else {
                            getItem(position).setMustHeaderShow(booleanToInt(false));
                        }

                        // With prev 5 Jan and current 5 Feb this check gives false, but the check
                        // below turns the weekday on anyway because the header is shown.
                        if (day2.get(DAY_OF_MONTH) != day1.get(DAY_OF_MONTH)) {
                            curItem.setMustWeekShow(booleanToInt(true));
                        } else {
                            curItem.setMustWeekShow(booleanToInt(false));
                        }

                        // A new month is a new day too, even on the same day of the month.
                        if (intToBoolean(curItem.getMustHeaderShow()) || day2.get(DAY_OF_MONTH) != day1.get(DAY_OF_MONTH)) {
                            getItem(position).setMustWeekShow(booleanToInt(true));
                        } else {
                            getItem(position).setMustWeekShow(booleanToInt(false));
                        }
                    }
                }
                NoteItemViewHolder view = ((NoteItemViewHolder) holder);
                // The holder receives the note after its header and weekday flags are set on it.
                view.bindData(getItem(position));

                break;
            }
            default:
                throw new IllegalArgumentException("No such input type in RecyclerView");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the note type, so onCreateViewHolder inflates item_note for each
        // row.
        return TYPE_NOTE;
    }


    public int getSize() {

        // getCurrentList is null until a list has been submitted, which counts as zero notes.
        return getCurrentList() != null ? getCurrentList().size() : 0;

    }

    public Note getNoteItem(int position) {

        // May return null for a placeholder position, as getItem does.
        return getItem(position);
    }


    public interface OnNoteClickListener {
        void onNoteItemClick(Note note);
    }

}
