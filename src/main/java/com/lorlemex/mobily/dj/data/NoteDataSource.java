/*
 * Supplies notes to the paging library by list position, reading each page through
 * AppRepository.getNotes. On construction it registers a weak observer for the notes table on the
 * database's InvalidationTracker. Any change to that table invalidates the source, and the paging
 * library then asks NoteDataSourceFactory for a fresh one. createNew is a separate helper that
 * adds blank marker notes where the month changes in a list and sets each real note's mustWeekShow
 * flag.
 */
package com.lorlemex.mobily.dj.data;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.PositionalDataSource;
import androidx.room.InvalidationTracker;

import com.lorlemex.mobily.dj.data.database.AppDatabase;
import com.lorlemex.mobily.dj.data.database.entity.Note;
import com.lorlemex.mobily.dj.util.Constant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

public class NoteDataSource extends PositionalDataSource<Note> {

    private AppDatabase mDb;
    /**
     * Held in a field because addWeakObserver keeps only a weak reference; without this strong
     * reference the observer could be garbage collected and invalidations would stop arriving.
     */
    private final InvalidationTracker.Observer mObserver;
    private final AppRepository appRepository;

    @SuppressLint("RestrictedApi")
    public NoteDataSource(AppRepository appRepository) {
        this.appRepository = appRepository;
        mDb = appRepository.getDB();
        // Watches only the notes table. The tracker calls onInvalidated after a change to it, and
        // invalidate() marks this source as stale so the paging library builds a new one.
        mObserver = new InvalidationTracker.Observer("notes") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
                invalidate();
            }
        };
        mDb.getInvalidationTracker().addWeakObserver(mObserver);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean isInvalid() {
        // Forces the tracker to check for pending table changes now, so a write not yet delivered
        // to the observer can invalidate this source before the super check reads the flag.
        mDb.getInvalidationTracker().refreshVersionsSync();
        return super.isInvalid();
    }

    // 1st step : called once, we can fetch large amount
    @Override
    public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<Note> callback) {
        // Uses the two-argument onResult, which reports the start position but no total count of
        // notes.
        callback.onResult(
                appRepository.getNotes(params.requestedStartPosition, params.requestedLoadSize),
                params.requestedStartPosition
                // We can't compute this; but this doesn't really matter as long as we don't want to scroll
                // an infinitive list.
        );
    }

    // 2nd step : load is done by chunk
    @Override
    public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<Note> callback) {
        callback.onResult(appRepository.getNotes(params.startPosition, params.loadSize));
    }

    /**
     * Precondition: notes must be non-empty, or notes.get(0) throws. The input list is copied, but
     * its Note objects still get mustWeekShow set. Example with dates Mar 5, Mar 5, Feb 28: a
     * blank note dated Mar 5 is put first. At i=1 the month matches and i==1 flags the first Mar 5
     * true. At i=2 the day is the same, so the flag is false. At i=3 the month changes, a blank
     * note dated Feb 28 goes in at 3, i becomes 4, and Feb 28 is flagged true because 28 differs
     * from 5. The result holds five items.
     */
    public List<Note> createNew(List<Note> notes) {
        List<Note> modifiedNotes = new ArrayList<>(notes);
        Calendar calendarPrevious = Calendar.getInstance();
        Calendar calendarNext = Calendar.getInstance();

        // The leading blank note takes the first real note's date, so no month marker is ever
        // inserted before that note.
        Note first = new Note();
        first.setTitle("");
        first.setImageUrl("");
        first.setText("");
        first.setDate(notes.get(0).getDate());

        modifiedNotes.add(0, first);

        for (int i = 1; i < modifiedNotes.size(); i++) {
            calendarPrevious.setTimeInMillis(modifiedNotes.get(i-1).getDate());
            calendarNext.setTimeInMillis(modifiedNotes.get(i).getDate());
            if (
                    calendarNext.get(Calendar.MONTH) != calendarPrevious.get(Calendar.MONTH)
                    || calendarNext.get(Calendar.YEAR) != calendarPrevious.get(Calendar.YEAR)
            ) {
                Note next = new Note();
                next.setTitle("");
                next.setImageUrl("");
                next.setText("");
                next.setDate(calendarNext.getTimeInMillis());

                // After the marker goes in, i++ steps past it so current is again the real note.
                // The loop bound is re-read on each pass, so the longer list is still walked to
                // its end. Markers themselves never get mustWeekShow set here.
                modifiedNotes.add(i, next);
                i++;
            }

            Note current = modifiedNotes.get(i);

            // calendarPrevious still holds the note before any marker, so this compares two real
            // notes, and only their DAY_OF_MONTH fields.
            if (i == 1 || calendarNext.get(Calendar.DAY_OF_MONTH) != calendarPrevious.get(Calendar.DAY_OF_MONTH)) {
                current.setMustWeekShow(Constant.booleanToInt(true));
            } else {
                current.setMustWeekShow(Constant.booleanToInt(false));
            }
        }

        return modifiedNotes;
    }

    public static class NoteDataSourceFactory extends DataSource.Factory<Integer, Note> {
        private MutableLiveData<NoteDataSource> sourceLiveData = new MutableLiveData<>();

        private final AppRepository repository;

        private NoteDataSource latestSource;

        public NoteDataSourceFactory(AppRepository repository) {
            this.repository = repository;
        }

        @Override
        public DataSource<Integer, Note> create() {
            // Each create() builds a new source, because an invalidated data source is not reused.
            // postValue lets this run from any thread.
            latestSource = new NoteDataSource(repository);
            sourceLiveData.postValue(latestSource);
            return latestSource;
        }

    }
}
