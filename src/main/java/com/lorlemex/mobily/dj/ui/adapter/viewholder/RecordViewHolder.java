/*
 * Shows one saved Record as a RecyclerView row and plays its audio. bindData fills the name, an
 * optional month header and weekday labels. Checking the toggle reports the row position through
 * onPlay and starts a MediaPlayer on the path of the record last passed to bindData. Unchecking
 * the toggle stops and releases that player. While audio plays, a Timer moves the seek bar and
 * elapsed time, and dragging the bar seeks. mediaPlayer and timerSeekBarChange are shared by these
 * methods, and stopPlayer clears both.
 */
package com.lorlemex.mobily.dj.ui.adapter.viewholder;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.data.database.entity.Record;
import com.lorlemex.mobily.dj.ui.adapter.RecordsAdapter;
import com.lorlemex.mobily.dj.util.Constant;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class RecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ViewForegraundBehavior {

    private RelativeLayout viewBackground;
    private ConstraintLayout viewForeground, rootRl;
    private ToggleButton tbPlay;
    private TextView tvRecordName, tvRecordTime;
    private SeekBar sbRecord;
    private TextView noteWeekNameTv;
    private TextView noteWeekDayTv;
    private TextView mDateTextView;

    private Timer timerSeekBarChange;
    private MediaPlayer mediaPlayer;
    /**
     * Hours, minutes and seconds, each padded to two digits; calculatePeriud fills it, so 3725000
     * ms becomes "01:02:05".
     */
    private String timerFormat = "%02d:%02d:%02d";
    private Record record;

    private RecordsAdapter.RecordItemClickListener itemClickListener;

    /**
     * The views must be found before setListeners runs, because it attaches listeners to them.
     */
    public RecordViewHolder(@NonNull View itemView, RecordsAdapter.RecordItemClickListener itemClickListener) {
        super(itemView);
        this.itemClickListener = itemClickListener;

        findViews(itemView);
        setListeners();
    }

    private void findViews(View itemView) {
        rootRl = itemView.findViewById(R.id.item_record_root);
        viewForeground = itemView.findViewById(R.id.view_foreground);
        viewBackground = itemView.findViewById(R.id.view_background);
        viewBackground.setEnabled(false);
        tvRecordName = itemView.findViewById(R.id.til_record_name);
        tvRecordTime = itemView.findViewById(R.id.tv_record_time);
        noteWeekNameTv = itemView.findViewById(R.id.tv_week_name);
        noteWeekDayTv = itemView.findViewById(R.id.tv_week_day);
        mDateTextView = itemView.findViewById(R.id.date_text_view);
        tbPlay = itemView.findViewById(R.id.tb_play);
        sbRecord = itemView.findViewById(R.id.sb_record);
    }

    private void setListeners() {

        rootRl.setOnClickListener(this);
        viewForeground.setOnClickListener(this);
        // play() and stop() only flip this toggle, so calls from code start and stop playback
        // through this same listener. onPlay is told the position before the sound starts.
        tbPlay.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                itemClickListener.onPlay(getAdapterPosition());
                playSound();
            } else if (!isChecked) {
                stopPlayer();
            }
        });
        sbRecord.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in milliseconds because playSound sets the bar's max to the
                // duration. A drag made while nothing plays only moves the bar; playSound later
                // seeks to that progress.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    mediaPlayer.seekTo(seekBar.getProgress());
                    mediaPlayer.start();
                }
            }
        });
    }

    /**
     * stopPlayer runs first: it stops and releases any earlier player, cancels its timer and
     * resets the seek bar to 0, so the seek below always starts from the beginning.
     */
    private void playSound() {
        stopPlayer();
        mediaPlayer = MediaPlayer.create(itemView.getContext(), Uri.parse(record.getPath()));
        // stopPlayer has just reset the progress to 0, so this seek goes to the start.
        mediaPlayer.seekTo(sbRecord.getProgress());
        mediaPlayer.setOnCompletionListener(mediaPlayer -> {
            // Unchecking fires the toggle listener, which calls stopPlayer and so releases this
            // player and cancels the timer.
            tbPlay.setChecked(false);
            sbRecord.setProgress(0);
            String time = calculatePeriud(0);
            tvRecordTime.setText(time);
        });
        mediaPlayer.start();
        // The max is set in milliseconds, so bar progress matches player positions one to one.
        sbRecord.setMax(mediaPlayer.getDuration());
        changeSeekBar();
    }

    /**
     * Each step checks for null, so this can run when nothing plays or before the views exist. It
     * also resets the bar and shows "00:00:00".
     */
    public void stopPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (timerSeekBarChange != null) {
            // The field keeps the cancelled Timer, and cancelling it again has no effect.
            timerSeekBarChange.cancel();
        }
        if (sbRecord != null) {
            sbRecord.setProgress(0);
        }
        String time = calculatePeriud(0);
        if (tvRecordTime != null) {
            tvRecordTime.setText(time);
        }

    }

    // Updates the seek bar and elapsed time every 100 ms during playback
    private void changeSeekBar() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's thread, so the position is read here and only the view
                // updates are posted to the UI thread.
                if (mediaPlayer != null) {
                    final int currentPosition = mediaPlayer.getCurrentPosition();
                    final String time = calculatePeriud(currentPosition);
                    sbRecord.post(() -> {
                                // This is checked again because stopPlayer may have released the
                                // player between the read and this posted run.
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    sbRecord.setProgress(currentPosition);
                                    tvRecordTime.setText(time);
                                }
                            }
                    );
                }
            }
        };
        timerSeekBarChange = new Timer();
        // The first tick comes 100 ms after start.
        timerSeekBarChange.schedule(timerTask, 100, 100);
    }

    public void play() {
        tbPlay.setChecked(true);
    }

    public void stop() {
        tbPlay.setChecked(false);
    }

    @Override
    public ConstraintLayout getViewForeground() {
        return viewForeground;
    }

    public String calculatePeriud(long millisec) {
        // 3725000 ms gives 3725 s, 1 hour, 62 - 60 = 2 minutes, and 3725 - 3600 - 120 = 5 seconds.
        int secondsAll = (int) (millisec / 1000);
        int hours = secondsAll / 3600;
        int minutes = (secondsAll / 60) - 60 * hours;
        int seconds = secondsAll - (60 * 60 * hours) - (60 * minutes);

        return String.format(timerFormat, hours, minutes, seconds);
    }

    /**
     * A null record shows "..." as the name, hides the toggle and header, and clears the week
     * labels.
     */
    public void bindData(Record record) {
        this.record = record;
        if (record == null) {
            tbPlay.setVisibility(View.GONE);
            mDateTextView.setVisibility(View.GONE);
            tvRecordName.setText(tvRecordName != null ? "..." : "");
            noteWeekNameTv.setText("");
            noteWeekDayTv.setText("");
        } else {
            this.record = record;
            tbPlay.setVisibility(View.VISIBLE);
            tvRecordName.setText(tvRecordName != null ? String.valueOf(record.getName()) : "");
            // The header shows the month name and year in US English, and only when the record's
            // header flag is set.
            if (Constant.intToBoolean(record.getMustHeaderShow())) {
                mDateTextView.setVisibility(View.VISIBLE);
                String date = new SimpleDateFormat("MMMM yyyy", Locale.US)
                        .format(record.getDate());
                mDateTextView.setText(date);
            } else {
                mDateTextView.setVisibility(View.GONE);
            }
            if (Constant.intToBoolean(record.getMustWeekShow())) {
                // The full weekday name and two-digit day of month come from the same date.
                noteWeekNameTv.setText(new SimpleDateFormat("EEEE", Locale.US).format(record.getDate()));
                noteWeekDayTv.setText(new SimpleDateFormat("dd", Locale.US).format(record.getDate()));
            } else {
                noteWeekNameTv.setText("");
                noteWeekDayTv.setText("");
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Root clicks are also routed here but match no case, so only foreground clicks reach the
        // listener.
        switch (view.getId()) {
            case R.id.view_foreground:
                notifyRecordItemClicked();
                break;
        }

    }

    private void notifyRecordItemClicked() {
        if (itemClickListener != null) {
            // The bound record is passed as is, and it may be null for a placeholder row.
            itemClickListener.onRecordItemClick(record);
        }
    }
}
