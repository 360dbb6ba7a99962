/*
 * Reads and writes the images table for the gallery screens; reads come back as LiveData, newest
 * first.
 */
package com.lorlemex.mobily.dj.data.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.lorlemex.mobily.dj.data.database.entity.Image;

import java.util.List;

@Dao
public interface ImagessDao {

    /**
     * Room re-runs this query and pushes a new list whenever the images table changes, so inserts
     * and deletes reach the observers without a reload.
     */
    @Query("SELECT * FROM images ORDER BY date DESC")
    LiveData<List<Image>> getAll();

    @Insert
    long insert(Image image);

    @Insert
    void insertAll(List<Image> images);

    @Update
    void edit(Image image);

    @Delete
    void delete(Image image);
}
