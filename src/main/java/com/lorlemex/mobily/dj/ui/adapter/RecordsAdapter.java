/*
 * Shows a list of Record items in a RecyclerView, all as one row type inflated from item_record
 * and bound by RecordViewHolder. setRecordList copies the given records into the adapter's own
 * list and redraws every row. Before a row is bound, onBindViewHolder compares the record's date
 * with the previous record's date and writes two int flags onto the record itself: one asks for a
 * month header, the other for the weekday and day labels. The flags compare neighbours by
 * position, so they reflect whatever order the list was given in.
 */
package com.lorlemex.mobily.dj.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.data.database.entity.Record;
import com.lorlemex.mobily.dj.ui.adapter.viewholder.RecordViewHolder;
import com.lorlemex.mobily.dj.util.Constant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;

public class RecordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Record> recordList;
    @Nullable
    private RecordItemClickListener itemClickListener;
    /**
     * Two calendars reused on every bind to hold the previous and current record's dates, so a
     * bind sets their time instead of allocating new ones. They use the default time zone, which
     * decides where day boundaries fall.
     */
    private Calendar day1 = Calendar.getInstance();
    private Calendar day2 = Calendar.getInstance();
    public static final int TYPE_RECORD = 1;

    /**
     * recordList is created in the constructor and is only cleared and refilled after that, so it
     * is never null here.
     */
    public boolean isEmpty() {
        return recordList.size() == 0;
    }

    /**
     * These callbacks are passed unchanged to each RecordViewHolder; the adapter itself calls
     * neither of them.
     */
    public interface RecordItemClickListener {

        void onRecordItemClick(Record record);

        void onPlay(int position);
    }

    public RecordsAdapter(RecordItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        recordList = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        switch (i) {
            case TYPE_RECORD:
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_record, viewGroup, false);
                return new RecordViewHolder(view, itemClickListener);
        }
        throw new IllegalStateException("Unknown view type");
    }

    /**
     * The first row always gets both flags set. For a later row, the weekday flag is set when its
     * day of month differs from the previous record's, and the header flag is set when the month
     * or year differs. Example: the previous record is on day 5 of one month and this one is on
     * day 5 of the next month. The days match, so the weekday flag is first cleared. The month
     * differs, so the header is set, and the final check then sets the weekday flag again.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int index) {
        switch (viewHolder.getItemViewType()) {
            case TYPE_RECORD:
                Record record = recordList.get(index);
                Record previosRecord;
                if (index == 0) {
                    previosRecord = null;
                } else {
                    previosRecord = recordList.get(index - 1);
                }
                if (previosRecord == null) {
                    if (record != null) {
                        if (index == 0) {
                            recordList.get(index).setMustHeaderShow(Constant.booleanToInt(true));
                            recordList.get(index).setMustWeekShow(Constant.booleanToInt(true));
                        } else {

                            recordList.get(index).setMustHeaderShow(Constant.booleanToInt(false));
                            recordList.get(index).setMustWeekShow(Constant.booleanToInt(false));
                        }
                    }
                } else {
                    if (record != null) {
                        day1.setTimeInMillis(previosRecord.getDate());
                        day2.setTimeInMillis(record.getDate());
                        if (day2.get(DAY_OF_MONTH) != day1.get(DAY_OF_MONTH)) {
                            record.setMustWeekShow(Constant.booleanToInt(true));
                        } else {
                            record.setMustWeekShow(Constant.booleanToInt(false));
                        }
                        // The year is compared too, so the same month one year apart still starts
                        // a new header.
                        if (index == 0 || day2.get(MONTH) != day1.get(MONTH) || day2.get(YEAR) != day1.get(YEAR)) {
                            recordList.get(index).setMustHeaderShow(Constant.booleanToInt(true));
                        } else {
                            recordList.get(index).setMustHeaderShow(Constant.booleanToInt(false));
                        }
                        // A new month is a new day too, even on the same day of the month.
                        if (Constant.intToBoolean(record.getMustHeaderShow()) || day2.get(DAY_OF_MONTH) != day1.get(DAY_OF_MONTH)) {
                            recordList.get(index).setMustWeekShow(Constant.booleanToInt(true));
                        } else {
                            recordList.get(index).setMustWeekShow(Constant.booleanToInt(false));
                        }
                    }
                }
                ((RecordViewHolder) viewHolder).bindData(recordList.get(index));
                break;
            default:
                throw new IllegalArgumentException("No such input type in RecyclerView");
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return recordList == null ? 0 : recordList.size();
    }

    /**
     * Copies the entries instead of keeping the caller's list, so later changes to that list don't
     * show until this is called again. A null argument throws from addAll. notifyDataSetChanged
     * rebinds every row, which recomputes all the flags.
     */
    public void setRecordList(List<Record> recordList) {
        this.recordList.clear();
        this.recordList.addAll(recordList);
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public Record getRecordItem(int index) {
        return recordList.get(index);
    }

    /**
     * Every position reports TYPE_RECORD, the only type that onCreateViewHolder and
     * onBindViewHolder accept.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_RECORD;
    }
}
