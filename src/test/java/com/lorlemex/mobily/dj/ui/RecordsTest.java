/*
 * Robolectric tests for the voice records screen. One test stores records and checks list
 * grouping, playback switching between rows, and swipe with undo. The other records through
 * RecordDialog with a fake microphone and checks the permission request, saving, cancelling, and
 * the WAV file left on disk when the activity closes mid-take. Every MediaPlayer the app creates
 * is captured in mPlayers in creation order, so a test can inspect the player behind a row by
 * index. Records are inserted through the app's own view model, and each fake path gets
 * ShadowMediaPlayer media info so it can play.
 */
package com.lorlemex.mobily.dj.ui;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.TestSupport;
import com.lorlemex.mobily.dj.data.InjectorUtils;
import com.lorlemex.mobily.dj.data.database.entity.Record;
import com.lorlemex.mobily.dj.data.viewmodel.RecordsListViewModel;
import com.lorlemex.mobily.dj.ui.activity.MainActivity;
import com.lorlemex.mobily.dj.ui.adapter.RecordsAdapter;
import com.lorlemex.mobily.dj.ui.fragment.dialogs.RecordDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.LockSupport;

import static com.lorlemex.mobily.dj.TestSupport.day;
import static com.lorlemex.mobily.dj.TestSupport.waitFor;
import static com.lorlemex.mobily.dj.ui.NotesListTest.launch;
import static com.lorlemex.mobily.dj.ui.NotesListTest.listOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /**
     * Order matters: the request is compared element by element with what the dialog asked for.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Filled by the create listener that setUp registers; index 0 is the first player created
     * during the test.
     */
    private final List<MediaPlayer> mPlayers = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void list() throws Exception {
        MainActivity activity = launch();
        openRecords(activity);
        // With no records, the no-data label shows; it must hide once records exist.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_data).getVisibility());

        // Month 3 is April because months count from zero. Rows sort newest first: April 9
        // (Thursday), April 5 plus a minute (Sunday), April 5, then March 5 (Thursday).
        addRecord("march", day(2026, 2, 5));
        addRecord("april a", day(2026, 3, 5));
        addRecord("april b", day(2026, 3, 5) + 60_000);
        addRecord("april c", day(2026, 3, 9));
        RecyclerView list = listOf(activity, 4);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_data).getVisibility());
        // Each row lists name, month header, weekday and day, with "-" for a hidden view. "april
        // b" starts a new day and shows Sunday. "april a" shares its day and month, so it shows
        // blank weekday labels and no header.
        String[][] expected = {{"april c", "April 2026", "Thursday", "09"}, {"april b", "-", "Sunday", "05"},
                {"april a", "-", "", ""}, {"march", "March 2026", "Thursday", "05"}};
        int[] ids = {R.id.til_record_name, R.id.date_text_view, R.id.tv_week_name, R.id.tv_week_day};
        for (int row = 0; row < 4; row++) {
            for (int i = 0; i < ids.length; i++) {
                TextView view = view(list, row, ids[i]);
                assertEquals(expected[row][i], view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-");
            }
        }

        // Playing row 0 and advancing the looper 1.1 s must move its timer to one second and its
        // seek bar to at least 1000 ms of the 3000 ms that addRecord registered.
        view(list, 0, R.id.tb_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        TextView time = view(list, 0, R.id.tv_record_time);
        waitFor(() -> "00:00:01".contentEquals(time.getText()));
        assertTrue(((SeekBar) view(list, 0, R.id.sb_record)).getProgress() >= 1000);
        // Starting row 1 must release row 0's player, which ShadowMediaPlayer reports as END. It
        // must also start a second player and reset row 0's timer to zero.
        view(list, 1, R.id.tb_play).performClick();
        assertFalse(mPlayers.get(0).isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mPlayers.get(0)).getState());
        assertTrue(mPlayers.get(1).isPlaying());
        assertEquals("00:00:00", time.getText().toString());

        // Swiping "april b" at row 1 drops the list to three rows; undo must put it back at the
        // same position.
        TestSupport.swipeLeft(list, 1);
        listOf(activity, 3);
        assertEquals("april b removed !", TestSupport.snackbarText(activity));
        TestSupport.clickSnackbarAction(activity);
        assertEquals("april b", ((TextView) view(listOf(activity, 4), 1, R.id.til_record_name)).getText().toString());
    }

    @Test
    public void record() throws Exception {
        // Fake microphone: each read sleeps as long as that many samples last at 44100 Hz, then
        // returns them all at a constant 3000, so the WAV grows in real time with nonzero data.
        // For example, 4410 samples park for 100 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                LockSupport.parkNanos(size * 1_000_000_000L / 44100); // paced like a microphone at 44100 Hz
                Arrays.fill(data, offset, offset + size, (short) 3000);
                return size;
            }
        });
        MainActivity activity = launch();
        openRecords(activity);
        activity.findViewById(R.id.fab_mic).performClick();
        // The first tap only asks for both permissions; no dialog opens until they are granted.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(RecordDialog.PERMISSION_RECORD_AND_WRITE, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertNull(dialog(activity));
        // Grants the permissions in the shadow application, then delivers the result by hand; each
        // 0 in the result array is PackageManager.PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(RecordDialog.PERMISSION_RECORD_AND_WRITE, PERMISSIONS, new int[]{0, 0});

        // Recordings go to Diary under external storage; temp.wav holds the take until it is saved
        // or cancelled.
        File dir = new File(Environment.getExternalStorageDirectory(), "Diary");
        File temp = new File(dir, "temp.wav");
        View root = take(activity, temp);
        assertEquals(View.VISIBLE, root.findViewById(R.id.cl_save_rec).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_settings_save).getVisibility());
        // Registers a 2000 ms length for the temp path so the preview player can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(temp.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Snapshots the threads before playing, so the one new java.util.Timer thread, named
        // "Timer-" plus a number, can be singled out. The test later requires that thread to end
        // once the dialog saves.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        root.findViewById(R.id.tb_play).performClick();
        assertTrue(mPlayers.get(mPlayers.size() - 1).isPlaying());
        List<Thread> timers = new ArrayList<>(Thread.getAllStackTraces().keySet());
        timers.removeIf(t -> threads.contains(t) || !t.getName().startsWith("Timer-"));
        assertEquals(1, timers.size());

        // Saving with an empty name sets an error on the field and keeps the dialog open.
        root.findViewById(R.id.btn_settings_save).performClick();
        EditText name = root.findViewById(R.id.et_record_name);
        assertEquals("Name field is mandatory", name.getError().toString());
        assertTrue(dialog(activity).isVisible());
        name.setText("walk");
        // Measured before saving, because saving removes temp.wav.
        long dataBytes = temp.length() - 44; // after the header; 16-bit mono at 44100 Hz is 88200 bytes/s
        root.findViewById(R.id.btn_settings_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the save, the dialog is gone, temp.wav is removed, and the playback timer thread
        // must end within five seconds.
        assertNull(dialog(activity));
        assertFalse(temp.exists());
        timers.get(0).join(5000);
        assertFalse(timers.get(0).isAlive());
        Record saved = ((RecordsAdapter) listOf(activity, 1).getAdapter()).getRecordItem(0);
        assertEquals("walk", saved.getName());
        assertTrue(saved.getPath().matches(".*/Diary/wav_\\d+\\.wav"));
        // Duration is the data bytes at 88200 bytes per second, in milliseconds: 132300 bytes give
        // 1500 ms.
        assertEquals(dataBytes * 1000 / 88200, saved.getDuration());

        // A second take cancelled from the dialog must delete temp.wav, leave only the saved file
        // in Diary, and keep the list at one row.
        activity.findViewById(R.id.fab_mic).performClick();
        take(activity, temp).findViewById(R.id.btn_settings_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog(activity));
        assertFalse(temp.exists());
        assertEquals(Arrays.asList(new File(saved.getPath()).getName()), Arrays.asList(dir.list()));
        listOf(activity, 1);

        // A separate activity records and is finished mid-take, and its full lifecycle is driven
        // to destroy before the file is read.
        ActivityController<MainActivity> closing = Robolectric.buildActivity(MainActivity.class).setup();
        openRecords(closing.get());
        closing.get().findViewById(R.id.fab_mic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog(closing.get()).getView().findViewById(R.id.tb_record).performClick();
        // 44 bytes is the WAV header, so a longer file means samples have been written.
        waitFor(() -> temp.length() > 44);
        closing.get().finish(); // finishing stops the recording: its WAV header gets the data size
        closing.pause().stop().destroy();
        // The data size field at byte offset 40 is little-endian, so reverseBytes is applied to
        // RandomAccessFile's big-endian readInt; it must equal the file length minus the 44-byte
        // header.
        try (RandomAccessFile wav = new RandomAccessFile(temp, "r")) {
            wav.seek(40);
            assertEquals(temp.length() - 44, Integer.reverseBytes(wav.readInt()));
        }
    }

    /** Records in the shown dialog until the timer shows a second and temp.wav has samples, then stops. */
    private static View take(MainActivity activity, File temp) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog(activity).getView();
        root.findViewById(R.id.tb_record).performClick();
        TextView timer = root.findViewById(R.id.tvTimer);
        // Both the one-second timer and samples past the header are required before the second tap
        // stops recording.
        waitFor(() -> "00:00:01".contentEquals(timer.getText()) && temp.length() > 44);
        root.findViewById(R.id.tb_record).performClick();
        return root;
    }

    /**
     * Returns null while the dialog is not shown, which the permission and close checks rely on.
     */
    private static RecordDialog dialog(MainActivity activity) {
        return (RecordDialog) activity.getSupportFragmentManager().findFragmentByTag("RecordDialog");
    }

    private static void openRecords(MainActivity activity) {
        activity.findViewById(R.id.iv_mic).performClick();
        waitFor(() -> activity.findViewById(R.id.parentShimmerLayout).getVisibility() == View.GONE);
    }

    private static <T extends View> T view(RecyclerView list, int row, int id) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    /**
     * Inserts through the view model the app uses, whose callback reports the new row id, so a
     * positive id means the insert finished. The fake path then gets a 3000 ms media length with
     * no preparation delay, so its row can play.
     */
    private static void addRecord(String name, long date) {
        Record record = new Record();
        record.setName(name);
        record.setPath("/records/" + name + ".wav");
        record.setDate(date);
        AtomicLong id = new AtomicLong();
        InjectorUtils.provideViewModelFactory(RuntimeEnvironment.getApplication())
                .create(RecordsListViewModel.class).addRecord(record, id::set);
        waitFor(() -> id.get() > 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.getPath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
    }
}
