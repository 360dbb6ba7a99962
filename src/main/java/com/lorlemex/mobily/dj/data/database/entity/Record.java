/*
 * Room row of the records table. MainActivity fills in the name, the path, the time of saving and
 * the duration read from the WAV header before inserting it, and the table assigns the id.
 */
package com.lorlemex.mobily.dj.data.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A saved voice record: the wav file's path, its name, the date and the duration in ms.
 */
@Entity(tableName = "records")
public class Record {
    /**
     * Left at 0 until the record is inserted, when the table assigns the id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String path;
    private String name;
    private long date;
    /**
     * In milliseconds, as computed by MainActivity.wavDurationMs; it is 0 when the header could
     * not be read.
     */
    private long duration;
    /**
     * A new Record starts with both flags at 0, Java's default for int fields.
     */
    private int mustHeaderShow;
    private int mustWeekShow;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getMustHeaderShow() {
        return mustHeaderShow;
    }

    public void setMustHeaderShow(int mustHeaderShow) {
        this.mustHeaderShow = mustHeaderShow;
    }

    public int getMustWeekShow() {
        return mustWeekShow;
    }

    public void setMustWeekShow(int mustWeekShow) {
        this.mustWeekShow = mustWeekShow;
    }
}
