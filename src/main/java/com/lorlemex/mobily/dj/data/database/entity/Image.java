/*
 * Room row for one gallery image. Room builds rows through the empty constructor and the setters,
 * while the three-argument constructor builds a new image ready to insert.
 */
package com.lorlemex.mobily.dj.data.database.entity;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * A gallery image: the saved file's url, its name (the "dd MMMM yyyy" date) and the time.
 */
@Entity(tableName = "images")
public class Image {
    /**
     * Left at 0 on new objects, so the insert assigns the next id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String url;
    private String name;
    /**
     * The sort key of the images table's newest-first query.
     */
    private long date;

    public Image() {
    }

    @Ignore
    public Image(String url, String name, long date) {
        this.url = url;
        this.name = name;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
}
