/*
 * Opens the single Room database that holds the notes, their full-text index, voice records and
 * gallery images, and hands out its three DAOs.
 */
package com.lorlemex.mobily.dj.data.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.lorlemex.mobily.dj.data.database.dao.ImagessDao;
import com.lorlemex.mobily.dj.data.database.dao.NotesDao;
import com.lorlemex.mobily.dj.data.database.dao.RecordsDao;
import com.lorlemex.mobily.dj.data.database.entity.Image;
import com.lorlemex.mobily.dj.data.database.entity.Note;
import com.lorlemex.mobily.dj.data.database.entity.NoteFtsEntity;
import com.lorlemex.mobily.dj.data.database.entity.Record;

/**
 * The schema is at version 1 with no migrations, so any change to a listed entity needs a higher
 * version and a migration, or Room refuses an existing database file.
 */
@Database(entities = {Note.class, NoteFtsEntity.class, Record.class, Image.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "diary.db";

    private static AppDatabase sInstance;

    // Synchronized so that two threads cannot each build an instance; using the application
    // context keeps the database from holding on to an activity.
    public static synchronized AppDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME)
                    .build();
        }
        return sInstance;
    }

    public abstract NotesDao mNotesDao();

    public abstract RecordsDao mRecordsDao();

    public abstract ImagessDao mImagesDao();
}
