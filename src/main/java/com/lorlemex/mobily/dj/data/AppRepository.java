/*
 * Gives the rest of the app one shared entry point to the notes, records and images tables of an
 * AppDatabase. Reads pass back whatever the DAOs return, whether LiveData, a paging
 * DataSource.Factory or a plain list. Inserts, edits and deletes are queued on the executors'
 * diskIO() executor and return at once. Inserts report the new row id through an optional
 * AddedCallback once the write has run. The date-keyed helpers at the end load or count notes on
 * either side of a given date, and getDB exposes the database to paging code that listens for
 * table changes.
 */
package com.lorlemex.mobily.dj.data;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;

import com.lorlemex.mobily.dj.app.AppExecutors;
import com.lorlemex.mobily.dj.data.database.AppDatabase;
import com.lorlemex.mobily.dj.data.database.entity.Image;
import com.lorlemex.mobily.dj.data.database.entity.Note;
import com.lorlemex.mobily.dj.data.database.entity.Record;
import com.lorlemex.mobily.dj.ui.adapter.AddedCallback;
import com.lorlemex.mobily.dj.util.helpers.SharedHelper;

import java.util.List;

public class AppRepository {

    private static final String TAG = "AppRepository";

    /**
     * Guards creation of the single instance inside getInstance, which is also synchronized on the
     * class itself.
     */
    private static final Object LOCK = new Object();

    /**
     * Set by the first getInstance call and never cleared in this class, so it lives as long as
     * the class stays loaded.
     */
    private static AppRepository sInstance;

    private final AppDatabase mAppDatabase;
    private final AppExecutors mExecutors;
    private final SharedHelper mSharedHelper;

    private AppRepository(
            AppDatabase database,
            AppExecutors executors,
            SharedHelper appPreferences) {
        mAppDatabase = database;
        mExecutors = executors;
        mSharedHelper = appPreferences;
    }

    /**
     * Only the first call's arguments are used. Later calls return the existing instance and
     * ignore what they pass, so a different database, executor or helper given later has no
     * effect.
     */
    public static synchronized AppRepository getInstance(
            AppDatabase database,
            AppExecutors executors,
            SharedHelper appPreferences
    ) {
        if (sInstance == null){
            synchronized (LOCK) {
                sInstance = new AppRepository(database, executors, appPreferences);
            }
        }
        return sInstance;
    }

    /**
     * Returns a factory rather than data; the paging library creates data sources from it, and the
     * query runs only when pages are loaded.
     */
    public DataSource.Factory<Integer, Note> getAllNotesDS() {
        return mAppDatabase.mNotesDao().getAllNotes();
    }

    /**
     * Blocking call on the caller's thread; NoteDataSource passes the paging library's start
     * position and load size straight through here.
     */
    public List<Note> getNotes(int startPosition, int loadSize){
        return mAppDatabase.mNotesDao().get(startPosition, loadSize);
    }

    public LiveData<Note> getNote(int id) {
        return mAppDatabase.mNotesDao().loadNote(id);
    }

    /**
     * The insert runs later on the disk executor, so this returns before the row exists.
     * addedCallback may be null; when present it is called on the executor's thread, not the main
     * thread, with the id the DAO's insert returns.
     */
    public void addNote(final Note note, final AddedCallback addedCallback) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                long id = mAppDatabase.mNotesDao().insert(note);
                if (addedCallback != null) {
                    addedCallback.onEntityAdded(id);
                }
            }
        });
    }

    public void editNote(final Note note) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                mAppDatabase.mNotesDao().edit(note);
            }
        });
    }

    /**
     * This overload hands the whole entity to the DAO, while the one below deletes by id. Like
     * every write here, both are queued on the disk executor.
     */
    public void removeNote(final Note note) {
        mExecutors.diskIO().execute(() -> mAppDatabase.mNotesDao().delete(note));
    }

    public void removeNote(final int id) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                mAppDatabase.mNotesDao().delete(id);
            }
        });
    }

    public DataSource.Factory<Integer, Note> searchNotes(String search) {
        return mAppDatabase.mNotesDao().searchAllNotes(search);
    }

    public LiveData<Note> getHeaderNote() {
        return mAppDatabase.mNotesDao().getHeaderNote();
    }

    public LiveData<List<Record>> getRecords() {

        return mAppDatabase.mRecordsDao().getAll();
    }

    /**
     * Same pattern as addNote: a queued write, then an optional callback with the new id on the
     * disk thread.
     */
    public void addRecord(final Record record, final AddedCallback addedCallback) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                long id = mAppDatabase.mRecordsDao().insert(record);
                if (addedCallback != null) addedCallback.onEntityAdded(id);
            }
        });
    }

    public void removeRecord(final Record record) {
        mExecutors.diskIO().execute(() -> mAppDatabase.mRecordsDao().delete(record));
    }

    public void editRecord(final Record record) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                mAppDatabase.mRecordsDao().edit(record);
            }
        });
    }

    public LiveData<List<Image>> getImages() {

        return mAppDatabase.mImagesDao().getAll();
    }

    public void addImage(final Image image, final AddedCallback addedCallback) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                long id = mAppDatabase.mImagesDao().insert(image);
                if (addedCallback != null) addedCallback.onEntityAdded(id);
            }
        });
    }

    public void removeImage(final Image image) {
        mExecutors.diskIO().execute(() -> mAppDatabase.mImagesDao().delete(image));
    }

    public void editImage(final Image image) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                mAppDatabase.mImagesDao().edit(image);
            }
        });
    }

    /**
     * Inserts the whole list in one DAO call on the disk executor; there is no callback, so
     * callers never receive the new ids.
     */
    public void addImages(final List<Image> images) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                mAppDatabase.mImagesDao().insertAll(images);
            }
        });
    }

    /**
     * Exposes the database so NoteDataSource can register an observer with its
     * InvalidationTracker.
     */
    public AppDatabase getDB(){
        return mAppDatabase;
    }

    public List<Note> notesInitial(int pageSize) {
        return mAppDatabase.mNotesDao().notesInitial(pageSize);
    }

    /**
     * Date-keyed paging: date is the boundary note's date and loadSize caps how many rows come
     * back. These run on the caller's thread, like getNotes.
     */
    public List<Note> notesLoadBefore(Long date, int loadSize) {
        return mAppDatabase.mNotesDao().notesLoadBefore(date, loadSize);
    }

    public List<Note> notesLoadAfter(Long date, int loadSize) {
        return mAppDatabase.mNotesDao().notesLoadAfter(date, loadSize);
    }

    /**
     * Counts let a caller size the list on each side of the boundary date without loading the rows
     * themselves.
     */
    public int notesCountBefore(Long date) {
        return mAppDatabase.mNotesDao().notesCountBefore(date);
    }

    public int notesCountAfter(Long date) {
        return mAppDatabase.mNotesDao().notesCountAfter(date);
    }
}
