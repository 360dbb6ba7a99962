/*
 * Robolectric tests that drive the main notes screen end to end. Each test stores notes through
 * TestSupport, launches MainActivity, waits for the loading placeholder to hide, and lays out the
 * RecyclerView by hand. It then reads row text to check ordering, month headers and weekday
 * labels. Other tests cover the diff callback's change payload, swipe-to-delete with snackbar
 * undo, and navigation from the list to each screen and back. launch and listOf are static so
 * RecordsTest and SearchTest can reuse them, and tearDown calls TestSupport.reset after every
 * test.
 */
package com.lorlemex.mobily.dj.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.TestSupport;
import com.lorlemex.mobily.dj.data.database.entity.Note;
import com.lorlemex.mobily.dj.ui.activity.DrawActivity;
import com.lorlemex.mobily.dj.ui.activity.MainActivity;
import com.lorlemex.mobily.dj.ui.adapter.NotesDiffUtilItemCallback;
import com.lorlemex.mobily.dj.ui.fragment.EditNoteFragment;
import com.lorlemex.mobily.dj.ui.fragment.GalleryFragment;
import com.lorlemex.mobily.dj.ui.fragment.NotesListFragment;
import com.lorlemex.mobily.dj.ui.fragment.NotesListSearchFragment;
import com.lorlemex.mobily.dj.ui.fragment.RecordsListFragment;
import com.lorlemex.mobily.dj.ui.fragment.ShowNoteFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.lorlemex.mobily.dj.TestSupport.addNote;
import static com.lorlemex.mobily.dj.TestSupport.day;
import static com.lorlemex.mobily.dj.TestSupport.note;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotesListTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Builds and starts MainActivity, then blocks until the shimmer placeholder is GONE, which the
     * tests take as the end of the first load. The extra 100 ms of main-looper time lets tasks
     * posted just after that run before callers read any views.
     */
    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.parentShimmerLayout).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /**
     * Looks the list up from the decor view, so the same helper serves whichever fragment
     * currently shows notes_rv, including the records list.
     */
    static RecyclerView listOf(MainActivity activity, int rows) {
        return laidOut(activity.getWindow().getDecorView(), R.id.notes_rv, rows);
    }

    /** Waits for the list under the root to hold that many rows, then lays it out. */
    static RecyclerView laidOut(View root, int id, int rows) {
        RecyclerView list = root.findViewById(id);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == rows);
        // An explicit 1080 by 5000 pixel measure and layout makes the RecyclerView bind holders
        // for the rows that fit. A row outside that area would have no holder, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /**
     * Maps a view that is not VISIBLE to "-". This lets assertions tell a hidden label apart from
     * a visible one with empty text, as the weekday checks below need.
     */
    private static String text(RecyclerView list, int row, int id) {
        TextView view = list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
    }

    @Test
    public void start() {
        // With no notes stored, the empty-state icon group is visible; the second launch below
        // must hide it.
        MainActivity empty = launch();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.icon_group).getVisibility());

        // Months count from zero, so month 0 renders as January 2026 and month 1 as February. The
        // newest note is one minute after the February one, so both fall on Tuesday the 3rd.
        addNote(note("january", "old", day(2026, 0, 3)));
        addNote(note("february", "mid", day(2026, 1, 3)));
        addNote(note("newest", "**bold** end", day(2026, 1, 3) + 60_000));
        MainActivity activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.icon_group).getVisibility());
        RecyclerView list = listOf(activity, 3);
        // Rows are newest first. A month header shows only on the first row of its month, so row
        // 1, also in February, has it hidden. Row 1 also shares row 0's day, so its weekday label
        // stays visible but blank.
        assertEquals("newest", text(list, 0, R.id.til_record_name));
        assertEquals("february", text(list, 1, R.id.til_record_name));
        assertEquals("january", text(list, 2, R.id.til_record_name));
        assertEquals("February 2026", text(list, 0, R.id.date_text_view));
        assertEquals("-", text(list, 1, R.id.date_text_view));
        assertEquals("January 2026", text(list, 2, R.id.date_text_view));
        assertEquals("Tuesday", text(list, 0, R.id.tv_week_name));
        assertEquals("03", text(list, 0, R.id.tv_week_day));
        assertEquals("", text(list, 1, R.id.tv_week_name));
        assertEquals("Saturday", text(list, 2, R.id.tv_week_name));
        assertEquals("03", text(list, 2, R.id.tv_week_day));

        // The header above the list shows the newest note with its markdown rendered: the
        // asterisks are dropped and a bold StyleSpan covers the four characters of "bold".
        TextView headerTitle = activity.findViewById(R.id.tv_note_title);
        TextView headerText = activity.findViewById(R.id.tv_note_text);
        // The header title is awaited before the text is read, since it is filled after the list
        // is already laid out.
        TestSupport.waitFor(() -> "newest".contentEquals(headerTitle.getText()));
        assertEquals("bold end", headerText.getText().toString());
        StyleSpan[] spans = ((Spanned) headerText.getText()).getSpans(0, 4, StyleSpan.class);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
    }

    /** A partial rebind can only hide the header and weekday; one that turns on needs a full bind. */
    @Test
    public void diffPayloadOnlyHidesHeaderAndWeekday() {
        NotesDiffUtilItemCallback callback = new NotesDiffUtilItemCallback();
        Note hidden = note("a", "x", day(2026, 1, 3));
        Note shown = note("a", "x", day(2026, 2, 3));
        shown.setMustHeaderShow(1);
        shown.setMustWeekShow(1);
        // The old item comes first and the new item second. Going from hidden to shown yields
        // null, so RecyclerView does a full bind. Going from shown to hidden yields a Bundle that
        // flags both parts.
        assertNull(callback.getChangePayload(hidden, shown));
        Bundle payload = (Bundle) callback.getChangePayload(shown, hidden);
        assertTrue(payload.getBoolean("KEY_HEADER") && payload.getBoolean("KEY_WEEK"));
    }

    @Test
    public void swipeRemovesNoteAndUndoBringsItBack() throws Exception {
        // Dated March 1 and 2, so "short" is row 0 and the long title is row 1.
        addNote(note("a title longer than fifteen", "x", day(2026, 2, 1)));
        addNote(note("short", "y", day(2026, 2, 2)));
        MainActivity activity = launch();
        RecyclerView list = listOf(activity, 2);

        // The list is awaited at one row before the snackbar is read, so the removal has reached
        // the adapter.
        TestSupport.swipeLeft(list, 0);
        listOf(activity, 1);
        assertEquals("short removed !", TestSupport.snackbarText(activity));
        TestSupport.clickSnackbarAction(activity);
        // Undo puts "short" back at row 0, so the long title is again row 1 for the next swipe on
        // the same RecyclerView.
        assertEquals("short", text(listOf(activity, 2), 0, R.id.til_record_name));

        TestSupport.swipeLeft(list, 1);
        listOf(activity, 1);
        // Titles are cut to their first 15 characters plus "...". "a title longer " is exactly 15
        // characters, so the message reads "a title longer ... removed !", while the
        // five-character "short" stays whole.
        assertEquals("a title longer ... removed !", TestSupport.snackbarText(activity));
    }

    @Test
    public void navigationOpensEachScreenAndBackReturns() {
        addNote(note("one", "text", day(2026, 3, 1)));
        MainActivity activity = launch();
        RecyclerView list = listOf(activity, 1);
        // Tapping the row's view_foreground opens the note in ShowNoteFragment.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_foreground).performClick();
        assertScreen(activity, ShowNoteFragment.TAG);

        // buttons and screens are parallel arrays: each button must open the fragment whose tag
        // sits at the same index, and assertScreen presses Back before the next button.
        int[] buttons = {R.id.fab, R.id.search_click, R.id.iv_mic, R.id.iv_picture};
        String[] screens = {EditNoteFragment.TAG, NotesListSearchFragment.TAG, RecordsListFragment.TAG,
                GalleryFragment.TAG};
        for (int i = 0; i < buttons.length; i++) {
            // Advances the main looper's clock two seconds, so delayed tasks queued by the
            // previous screen have run before the next tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            activity.findViewById(buttons[i]).performClick();
            assertScreen(activity, screens[i]);
        }

        // Drawing opens a separate activity rather than a fragment, so the check reads the next
        // started intent instead of a tag.
        activity.findViewById(R.id.iv_draw).performClick();
        assertEquals(DrawActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The screen with the tag is shown; Back returns to the list. */
    private static void assertScreen(MainActivity activity, String tag) {
        // Idling first commits the fragment transaction the click queued before the lookup; the
        // tag doubles as the failure message.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(tag, activity.getSupportFragmentManager().findFragmentByTag(tag));
        // After Back and another idle, the container must hold the notes list again, so every
        // screen is checked to return to the list.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotesListFragment);
    }
}
