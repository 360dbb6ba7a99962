/*
 * Stores the voice records that MainActivity saves after a recording; the list screen observes all
 * of them newest first, and rows change only through insert, update and delete.
 */
package com.lorlemex.mobily.dj.data.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.lorlemex.mobily.dj.data.database.entity.Record;

import java.util.List;

@Dao
public interface RecordsDao {

    @Query("SELECT * FROM records ORDER BY date DESC")
    LiveData<List<Record>> getAll();

    @Insert
    long insert(Record record);

    @Update
    void edit(Record record);

    @Delete
    void delete(Record record);
}
