/*
 * Holds the queries behind the notes list: a paged source, keyed pages on either side of a date,
 * counts on either side of a date, a search and single-note reads.
 */
package com.lorlemex.mobily.dj.data.database.dao;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.lorlemex.mobily.dj.data.database.entity.Note;

import java.util.List;

/**
 * Notes, newest first everywhere. "Before" a date means newer than it, "after" older.
 */
@Dao
public interface NotesDao {

    @Query("SELECT * FROM notes ORDER BY date DESC")
    DataSource.Factory<Integer, Note> getAllNotes();

    @Query("SELECT * FROM notes ORDER BY date DESC LIMIT :loadSize OFFSET :startPosition")
    List<Note> get(int startPosition, int loadSize);

    @Query("SELECT * FROM notes WHERE id = :id")
    LiveData<Note> loadNote(int id);

    @Query("SELECT * FROM notes ORDER BY date DESC LIMIT 1")
    LiveData<Note> getHeaderNote();

    @Insert
    long insert(Note note);

    @Update
    void edit(Note note);

    @Delete
    void delete(Note note);

    @Query("DELETE FROM notes WHERE id = :id")
    void delete(int id);

    /**
     * The pattern is used as given, so the caller has to supply any % wildcards; a match in either
     * the title or the text is enough.
     */
    @Query("SELECT * FROM notes WHERE title LIKE :search OR text LIKE :search ORDER BY date DESC")
    DataSource.Factory<Integer, Note> searchAllNotes(String search);

    @Query("SELECT * FROM notes ORDER BY date DESC LIMIT :pageSize")
    List<Note> notesInitial(int pageSize);

    /**
     * The inner ascending LIMIT picks the notes nearest above the date, and the outer sort
     * restores newest first. With dates 10, 20, 30, 40, 50, date 20 and loadSize 2, it returns 40,
     * 30.
     */
    @Query("SELECT * FROM (SELECT * FROM notes WHERE date > :date ORDER BY date ASC LIMIT :loadSize)"
            + " ORDER BY date DESC")
    List<Note> notesLoadBefore(Long date, int loadSize);

    /**
     * With the same dates, date 40 and loadSize 2 return 30, 20. Both comparisons are strict, so
     * notes sharing the key's date fall in neither direction.
     */
    @Query("SELECT * FROM notes WHERE date < :date ORDER BY date DESC LIMIT :loadSize")
    List<Note> notesLoadAfter(Long date, int loadSize);

    @Query("SELECT COUNT(*) FROM notes WHERE date > :date")
    int notesCountBefore(Long date);

    @Query("SELECT COUNT(*) FROM notes WHERE date < :date")
    int notesCountAfter(Long date);
}
