/*
 * Robolectric tests of the note editor and viewer inside MainActivity. They cover saving with and
 * without a title, showing a stored note's date, title, picture and Markdown rendered to HTML,
 * editing, the editor's text tools and inserting a location. The helpers open the editor or the
 * first listed note and read fields. They also take the last HTML loaded into the web view from
 * its shadow, read stored notes through AppRepository off the main thread, and give the GPS
 * provider a last known location. Speed-dial actions go through TestSupport.speedDial, and
 * tearDown resets TestSupport after each test.
 */
package com.lorlemex.mobily.dj.ui;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.text.style.RelativeSizeSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.TestSupport;
import com.lorlemex.mobily.dj.data.AppRepository;
import com.lorlemex.mobily.dj.data.database.entity.Note;
import com.lorlemex.mobily.dj.ui.activity.MainActivity;
import com.lorlemex.mobily.dj.ui.fragment.EditNoteFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.lorlemex.mobily.dj.TestSupport.addNote;
import static com.lorlemex.mobily.dj.TestSupport.day;
import static com.lorlemex.mobily.dj.TestSupport.note;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteEditTest {

    private static final int ED = R.id.document__fragment__edit__highlighting_editor;

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private static void idle() {
        // Running one second of delayed main-thread work lets posted animations and delays finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The list's FAB ignores taps in the first second. */
    private static MainActivity openEditor() {
        MainActivity activity = NotesListTest.launch();
        idle();
        activity.findViewById(R.id.fab).performClick();
        // The action bar shows today's date once the editor is up, so that title is what is
        // awaited.
        String today = new SimpleDateFormat("dd MMMM yyyy", Locale.US).format(System.currentTimeMillis());
        TestSupport.waitFor(() -> today.contentEquals(activity.getSupportActionBar().getTitle()));
        return activity;
    }

    private static MainActivity showFirst() {
        MainActivity activity = NotesListTest.launch();
        // listOf waits for one row. Clicking its foreground view opens that note on the show
        // screen.
        NotesListTest.listOf(activity, 1).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.view_foreground).performClick();
        return activity;
    }

    private static EditText field(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String html(MainActivity activity) {
        WebView web = activity.findViewById(R.id.document__fragment_view_webview);
        // The web view exists only on the show screen. An empty string means nothing is loaded
        // yet, so contains checks fail and waitFor keeps polling.
        LoadDataWithBaseURL load = web == null ? null : shadowOf(web).getLastLoadDataWithBaseURL();
        return load == null ? "" : load.data;
    }

    private static List<Note> stored() throws Exception {
        // Room disallows main-thread queries, so the read runs through onDisk.
        return TestSupport.onDisk(() -> AppRepository.getInstance(null, null, null).getNotes(0, 10));
    }

    private static void fix(MainActivity activity, double lat, double lon) {
        // The shadow LocationManager returns this fix as the GPS provider's last known location.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void createStoresNoteAndListShowsIt() throws Exception {
        MainActivity activity = openEditor();
        TestSupport.speedDial(activity, R.id.fab_save);
        // A save with an empty title shows this toast and stores nothing.
        assertEquals("Title is empty", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored().size());

        field(activity, R.id.et_record_name).setText("Trip");
        field(activity, ED).setText("# Day\n**sun**");
        long before = System.currentTimeMillis();
        TestSupport.speedDial(activity, R.id.fab_save);
        assertEquals("Trip", ((TextView) NotesListTest.listOf(activity, 1).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.til_record_name)).getText().toString());
        Note note = stored().get(0);
        // The Markdown source is stored as typed, not the rendered HTML.
        assertEquals("# Day\n**sun**", note.getText());
        // A note saved without a chosen picture gets the android.resource URI of the default
        // header drawable.
        assertEquals("android.resource://fun.dog.gf.bestbuy/drawable/ic_header_pic", note.getImageUrl());
        // The stored date is the moment of saving, bounded by the times read before and after.
        assertTrue(note.getDate() >= before && note.getDate() <= System.currentTimeMillis());
    }

    @Test
    public void showDisplaysDateTitlePictureAndHtml() {
        Note note = note("Hello", "# Hi\nsome *text*", day(2026, 3, 5));
        note.setImageUrl("content://pictures/hello.png");
        addNote(note);
        Context app = RuntimeEnvironment.getApplication();
        AtomicBoolean opened = new AtomicBoolean();
        // The content resolver serves a bundled drawable for the note's URI, and the flag records
        // that the viewer actually opened it.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse(note.getImageUrl()), () -> {
            opened.set(true);
            return app.getResources().openRawResource(R.drawable.pen_1);
        });
        MainActivity activity = showFirst();
        TestSupport.waitFor(() -> "05 April 2026".contentEquals(activity.getSupportActionBar().getTitle()));
        assertEquals("Hello", text(activity, R.id.til_record_name));
        // The Markdown heading reaches the web view as an h1.
        assertTrue(html(activity).contains("<h1>Hi</h1>"));
        ImageView picture = activity.findViewById(R.id.tb_play);
        TestSupport.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertTrue(opened.get());
    }

    @Test
    public void editUpdatesNoteAndShowScreen() throws Exception {
        addNote(note("Old", "old text", day(2026, 4, 1)));
        MainActivity activity = showFirst();
        TestSupport.waitFor(() -> html(activity).contains("old text"));
        // The edit button opens the editor prefilled with the shown note's title and text.
        activity.findViewById(R.id.fab_edit).performClick();
        TestSupport.waitFor(() -> "Old".contentEquals(field(activity, R.id.et_record_name).getText()));
        assertEquals("old text", text(activity, ED));

        field(activity, R.id.et_record_name).setText("New");
        field(activity, ED).setText("## Sub");
        TestSupport.speedDial(activity, R.id.fab_save);
        // Saving returns to the show screen, which re-renders the new text as an h2.
        TestSupport.waitFor(() -> html(activity).contains("<h2>Sub</h2>"));
        assertEquals("New", text(activity, R.id.til_record_name));

        activity.onEditNotePressed(999); // no note has this id: saving changes nothing
        String today = new SimpleDateFormat("dd MMMM yyyy", Locale.US).format(System.currentTimeMillis());
        TestSupport.waitFor(() -> today.contentEquals(activity.getSupportActionBar().getTitle()));
        field(activity, R.id.et_record_name).setText("Other");
        TestSupport.speedDial(activity, R.id.fab_save);
        // The editor stays open, and the single stored note still has its earlier title.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EditNoteFragment);
        assertEquals("New", stored().get(0).getTitle());
        assertEquals(1, stored().size());
    }

    @Test
    public void editorToolsChangeTheText() {
        MainActivity activity = openEditor();
        EditText editor = field(activity, ED);
        editor.setText("one\ntwo\nthree\nfour");
        // "one\n" spans 0 to 3, "two\n" 4 to 7 and "three\n" 8 to 13. Selection 5 to 9 touches
        // both middle rows, so deleting rows leaves "one\nfour".
        editor.setSelection(5, 9);
        TestSupport.speedDial(activity, R.id.fab_delete_row);
        assertEquals("one\nfour", editor.getText().toString());
        // The tag tool prefixes the current line with "# ", and one RelativeSizeSpan enlarges the
        // heading over offsets 4 to 10.
        TestSupport.speedDial(activity, R.id.fab_tag);
        assertEquals("one\n# four", editor.getText().toString());
        assertEquals(1, editor.getText().getSpans(4, 10, RelativeSizeSpan.class).length);

        // With the cursor at 0, the time entry picked from the dialog is inserted at the very
        // start.
        editor.setSelection(0);
        TestSupport.speedDial(activity, R.id.fab_time);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String time = (String) dialog.getListView().getAdapter().getItem(1);
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals(time + "one\n# four", editor.getText().toString());

        ViewGroup tools = activity.findViewById(R.id.view_edit_tools);
        // The arrow button slides the tools panel to a translation of -420. Tapping its second
        // child prefixes the line with "- " and slides the panel back to 0.
        activity.findViewById(R.id.iv_arrow_btn).performClick();
        idle();
        assertEquals(-420f, tools.getTranslationY(), 0);
        tools.getChildAt(1).performClick();
        idle();
        assertEquals("- " + time + "one\n# four", editor.getText().toString());
        assertEquals(0f, tools.getTranslationY(), 0);
    }

    @Test
    public void locationIsInsertedAtTheCursor() {
        MainActivity activity = openEditor();
        EditText editor = field(activity, ED);
        editor.setText("at ");
        editor.setSelection(3);
        TestSupport.speedDial(activity, R.id.fab_location);
        // The first press asks for fine location. A granted result (0 is PERMISSION_GRANTED) with
        // no last known fix yields the no-location snackbar.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        shadowOf(activity.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                asked, new int[]{0});
        idle();
        assertEquals(activity.getString(R.string.no_location), TestSupport.snackbarText(activity));

        fix(activity, 52.5, 13.25);
        TestSupport.speedDial(activity, R.id.fab_location);
        // With a fix set, "lat, lon" is inserted at the cursor, giving "at 52.5, 13.25", 14
        // characters long.
        assertEquals("at 52.5, 13.25", editor.getText().toString());
        fix(activity, 48.0, 2.0);
        // Selection 14 to 3 covers "52.5, 13.25" backwards, and it is replaced whole by the new
        // fix.
        editor.setSelection(14, 3); // selected backwards, as shift+left does
        TestSupport.speedDial(activity, R.id.fab_location);
        assertEquals("at 48.0, 2.0", editor.getText().toString());
    }
}
