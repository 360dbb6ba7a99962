/*
 * Hosts every screen in one container and carries out what the screens ask for through the
 * listener interfaces it implements. Screen changes go through showScreen, which replaces the
 * container and pushes a back-stack entry. The editor's picture, location and voice actions are
 * handled here because they need the fragment manager, runtime permissions or the view models.
 * Permission requests use two codes, and onRequestPermissionsResult resumes the matching action
 * only when every permission asked for was granted.
 */
package com.lorlemex.mobily.dj.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.snackbar.Snackbar;
import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.data.InjectorUtils;
import com.lorlemex.mobily.dj.data.database.entity.Note;
import com.lorlemex.mobily.dj.data.database.entity.Record;
import com.lorlemex.mobily.dj.data.viewmodel.NotesListViewModel;
import com.lorlemex.mobily.dj.data.viewmodel.RecordsListViewModel;
import com.lorlemex.mobily.dj.ui.activity.base.BaseActivity;
import com.lorlemex.mobily.dj.ui.fragment.EditNoteFragment;
import com.lorlemex.mobily.dj.ui.fragment.GalleryFragment;
import com.lorlemex.mobily.dj.ui.fragment.NotesListFragment;
import com.lorlemex.mobily.dj.ui.fragment.NotesListSearchFragment;
import com.lorlemex.mobily.dj.ui.fragment.RecordsListFragment;
import com.lorlemex.mobily.dj.ui.fragment.ShowNoteFragment;
import com.lorlemex.mobily.dj.ui.fragment.dialogs.PicturesDialog;
import com.lorlemex.mobily.dj.ui.fragment.dialogs.RecordDialog;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The launcher: hosts the screens, each put on the back stack, and answers their callbacks.
 */
public class MainActivity extends BaseActivity implements
        NotesListFragment.OnNotesListFragmentInteractionListener,
        NotesListSearchFragment.OnNotesListSearchFragmentInteractionListener,
        ShowNoteFragment.OnShowNoteFragmentInteractionListener,
        EditNoteFragment.OnEditNoteFragmentInteractionListener,
        RecordsListFragment.OnRecordsListFragmentInteractionListener,
        RecordDialog.OnRecordFragmentInteractionListener {

    /**
     * The request code for location; it must differ from RecordDialog.PERMISSION_RECORD_AND_WRITE,
     * since onRequestPermissionsResult tells the two requests apart by code alone.
     */
    private static final int PERMISSION_LOCATION = 1002;

    @Override
    protected int layoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the screens itself, so adding the list again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, NotesListFragment.newInstance(), NotesListFragment.TAG)
                    .commit();
        }
    }

    /**
     * Each transition is recorded under the screen's tag, so Back returns to the previous screen
     * and findFragmentByTag can find the editor.
     */
    private void showScreen(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * The view model is scoped to the activity, so every call returns the same instance while the
     * activity lives.
     */
    private NotesListViewModel notesViewModel() {
        return ViewModelProviders.of(this, InjectorUtils.provideViewModelFactory(getApplicationContext()))
                .get(NotesListViewModel.class);
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onCreateNewNoteFabClick() {
        showScreen(EditNoteFragment.newInstance(-1), EditNoteFragment.TAG);
    }

    @Override
    public void onNoteListItemClickListener(Note noteItem) {
        showScreen(ShowNoteFragment.newInstance(noteItem.getId()), ShowNoteFragment.TAG);
    }

    @Override
    public void onSearchClick() {
        showScreen(NotesListSearchFragment.newInstance(), NotesListSearchFragment.TAG);
    }

    @Override
    public void onMicClick() {
        showScreen(RecordsListFragment.newInstance(), RecordsListFragment.TAG);
    }

    @Override
    public void onDrawClick() {
        DrawActivity.start(this);
    }

    @Override
    public void onGalleryClick() {
        showScreen(GalleryFragment.newInstance(), GalleryFragment.TAG);
    }

    @Override
    public void onSearchCancelClick() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onEditNotePressed(int noteId) {
        showScreen(EditNoteFragment.newInstance(noteId), EditNoteFragment.TAG);
    }

    @Override
    public void onNoteCreated(Note note) {
        notesViewModel().addNote(note, null);
        // The editor stays open in creation mode, so the host closes it.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onNoteChanged(Note note) {
        notesViewModel().editNote(note);
    }

    @Override
    public void onPicFabClick() {
        Fragment editor = getSupportFragmentManager().findFragmentByTag(EditNoteFragment.TAG);
        // The dialog goes into the editor's child fragment manager, so
        // PicturesDialog.getParentFragment() is this editor and can take the chosen picture.
        PicturesDialog.newInstance().show(editor.getChildFragmentManager(), PicturesDialog.TAG);
    }

    @Override
    public void onLocationClick() {
        // If the permission is already granted, the location goes in at once; otherwise insertion
        // waits for onRequestPermissionsResult.
        if (isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            insertLocation();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION);
        }
    }

    /**
     * Inserts the last known position as "lat, lon" at the editor's cursor.
     */
    @SuppressLint("MissingPermission")
    private void insertLocation() {
        // This is reached only after fine location has been granted, which is why the lint check
        // is suppressed; the editor is found by the tag showScreen gave it.
        EditNoteFragment editor = (EditNoteFragment) getSupportFragmentManager().findFragmentByTag(EditNoteFragment.TAG);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // This is only the GPS provider's cached fix and no fresh update is requested, so null is
        // an expected result when no fix exists yet, and a snackbar reports it.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            Snackbar.make(editor.getConstraintLayout(), R.string.no_location, Snackbar.LENGTH_LONG).show();
            return;
        }
        EditText text = editor.getView().findViewById(R.id.document__fragment__edit__highlighting_editor);
        // Min and max are needed because the selection start can come after its end when text is
        // selected backwards. With no selection both are the cursor, so the text is inserted
        // there; for example, 48.85 and 2.35 give "48.85, 2.35".
        text.getText().replace(Math.min(text.getSelectionStart(), text.getSelectionEnd()),
                Math.max(text.getSelectionStart(), text.getSelectionEnd()),
                location.getLatitude() + ", " + location.getLongitude());
    }

    @Override
    public void onMicFabClick() {
        // Recording needs both microphone and storage access; if either is missing, both are
        // requested together under the dialog's code.
        if (isGranted(Manifest.permission.RECORD_AUDIO) && isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showRecordDialog();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    RecordDialog.PERMISSION_RECORD_AND_WRITE);
        }
    }

    private void showRecordDialog() {
        RecordDialog dialog = RecordDialog.newInstance();
        // The activity is the listener the dialog is given, and saveWavPath is the callback the
        // dialog uses to report a saved recording.
        dialog.setSettingsInteractionListener(this);
        dialog.show(getSupportFragmentManager(), RecordDialog.class.getSimpleName());
    }

    @Override
    public void saveWavPath(String name, String path) {
        // Builds the row from the dialog's name and path, the time of saving and the length read
        // from the file, then inserts it through the activity-scoped records view model.
        Record record = new Record();
        record.setName(name);
        record.setPath(path);
        record.setDate(System.currentTimeMillis());
        record.setDuration(wavDurationMs(path));
        ViewModelProviders.of(this, InjectorUtils.provideViewModelFactory(getApplicationContext()))
                .get(RecordsListViewModel.class).addRecord(record, null);
    }

    /**
     * Reads the duration from the WAV header: data size (offset 40) over byte rate (offset 28).
     */
    private long wavDurationMs(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] header = new byte[44];
            file.readFully(header);
            ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            // The first 44 bytes are the header, read little-endian. The size is masked to an
            // unsigned 32-bit value and multiplied as a long, so 88200 data bytes at 44100 bytes
            // per second give 88200 * 1000 / 44100 = 2000 ms.
            return (buffer.getInt(40) & 0xffffffffL) * 1000 / buffer.getInt(28);
        } catch (IOException e) {
            // A missing file, or one shorter than 44 bytes (readFully throws EOFException), ends
            // here, and the record is saved with a duration of 0.
            return 0;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Android reports an interrupted request with empty result arrays, and nothing is resumed
        // in that case.
        if (grantResults.length == 0) {
            return;
        }
        // A single denial among the requested permissions is enough to drop the action.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (requestCode == RecordDialog.PERMISSION_RECORD_AND_WRITE) {
            showRecordDialog();
        } else if (requestCode == PERMISSION_LOCATION) {
            insertLocation();
        }
    }
}
