/*
 * Robolectric tests for note search. Each test opens the search fragment from the notes list,
 * types into its box and reads the result rows. The tests then cover opening a result, clearing
 * and leaving search, and swipe deletion with undo. Rows are read through NotesListTest's layout
 * helper, which waits for an exact row count, so each check first names how many results it
 * expects. stored() reads titles from the database to confirm that a swipe and its undo reach
 * storage, not only the list.
 */
package com.lorlemex.mobily.dj.ui;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.TestSupport;
import com.lorlemex.mobily.dj.data.database.AppDatabase;
import com.lorlemex.mobily.dj.data.database.entity.Note;
import com.lorlemex.mobily.dj.ui.activity.MainActivity;
import com.lorlemex.mobily.dj.ui.fragment.NotesListFragment;
import com.lorlemex.mobily.dj.ui.fragment.NotesListSearchFragment;
import com.lorlemex.mobily.dj.ui.fragment.ShowNoteFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lorlemex.mobily.dj.TestSupport.addNote;
import static com.lorlemex.mobily.dj.TestSupport.day;
import static com.lorlemex.mobily.dj.TestSupport.note;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /** Launches the app, taps the list's search field and returns the search box. */
    private static EditText openSearch(MainActivity activity) {
        // The tap swaps the container's fragment; idling the main looper commits that swap before
        // the check.
        activity.findViewById(R.id.search_click).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof NotesListSearchFragment);
        return activity.findViewById(R.id.search_view_toolbar);
    }

    private static Object current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Reads the title of every row; the list must already be laid out by listOf, or a holder would
     * be null.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.til_record_name);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    /**
     * The DAO query runs through TestSupport.onDisk. Titles come back in the DAO's order, which
     * the swipe test expects newest first.
     */
    private static List<String> stored() throws Exception {
        List<Note> notes = TestSupport.onDisk(() ->
                AppDatabase.getInstance(RuntimeEnvironment.getApplication()).mNotesDao().get(0, 50));
        List<String> titles = new ArrayList<>();
        for (Note n : notes) {
            titles.add(n.getTitle());
        }
        return titles;
    }

    /** Types key by key without waiting, so each prefix starts its own query. */
    private static void type(EditText box, String keys) {
        for (char key : keys.toCharArray()) {
            box.append(String.valueOf(key));
        }
    }

    @Test
    public void typingListsMatchesNewestFirstAndTapOpensNote() {
        // Matching ignores case and checks both title and text. "abc" hits "ABC old" by title and
        // "plain" by text, newest first. "only ab" and "other" never contain abc.
        addNote(note("ABC old", "x", day(2026, 0, 1)));
        addNote(note("plain", "has aBc inside", day(2026, 0, 2)));
        addNote(note("only ab", "ab!", day(2026, 0, 3)));
        addNote(note("other", "a b", day(2026, 0, 4)));
        MainActivity activity = NotesListTest.launch();
        EditText box = openSearch(activity);

        // "a" and "ab" match 4 and 3 notes, so the wait for 2 rows ends on the results of "abc".
        type(box, "abc");
        assertEquals(Arrays.asList("plain", "ABC old"), titles(NotesListTest.listOf(activity, 2)));
        // Appending makes the query "abc o", which only "ABC old" contains.
        type(box, " o");
        RecyclerView list = NotesListTest.listOf(activity, 1);
        assertEquals(Arrays.asList("ABC old"), titles(list));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_foreground).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof ShowNoteFragment);
        TextView title = activity.findViewById(R.id.til_record_name);
        // The opened note's title view is filled after the fragment appears, so the title is
        // awaited.
        TestSupport.waitFor(() -> "ABC old".contentEquals(title.getText()));
    }

    @Test
    public void clearEmptiesBoxThenHidesKeyboardAndReturns() {
        addNote(note("abc", "x", day(2026, 0, 1)));
        MainActivity activity = NotesListTest.launch();
        EditText box = openSearch(activity);
        // The one stored note matches, so the list shows one row, and the keyboard is up while
        // searching.
        box.setText("ab");
        NotesListTest.listOf(activity, 1);
        assertTrue(shadowOf(activity.getSystemService(android.view.inputmethod.InputMethodManager.class))
                .isSoftInputVisible());

        // The first clear tap only empties the box; an empty query leaves no results while staying
        // in search.
        activity.findViewById(R.id.search_clear_toolbar).performClick();
        assertEquals("", box.getText().toString());
        NotesListTest.listOf(activity, 0);
        assertTrue(current(activity) instanceof NotesListSearchFragment);

        // A second tap on an already empty box hides the keyboard and returns to the notes list
        // with its search field shown.
        activity.findViewById(R.id.search_clear_toolbar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(activity.getSystemService(android.view.inputmethod.InputMethodManager.class))
                .isSoftInputVisible());
        assertTrue(current(activity) instanceof NotesListFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_click).getVisibility());
    }

    @Test
    public void swipeRemovesResultAndUndoBringsItBack() throws Exception {
        addNote(note("keep abc", "x", day(2026, 0, 1)));
        addNote(note("gone abc", "y", day(2026, 0, 2)));
        MainActivity activity = NotesListTest.launch();
        // Both notes match; "gone abc" is newer, so it is row 0.
        openSearch(activity).setText("abc");
        RecyclerView list = NotesListTest.listOf(activity, 2);

        // The swipe must reach storage as well as the adapter, and undo must restore both the list
        // and the stored note.
        TestSupport.swipeLeft(list, 0);
        assertEquals(Arrays.asList("keep abc"), titles(NotesListTest.listOf(activity, 1)));
        assertEquals(Arrays.asList("keep abc"), stored());
        assertEquals("gone abc removed !", TestSupport.snackbarText(activity));

        TestSupport.clickSnackbarAction(activity);
        assertEquals(Arrays.asList("gone abc", "keep abc"), titles(NotesListTest.listOf(activity, 2)));
        assertEquals(Arrays.asList("gone abc", "keep abc"), stored());
    }
}
