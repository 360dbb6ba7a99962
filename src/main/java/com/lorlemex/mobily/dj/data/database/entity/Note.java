/*
 * Room row of the notes table, and the source the full-text index copies title and text from.
 * equals and hashCode cover every stored field, so two notes match only when all their values do.
 */
package com.lorlemex.mobily.dj.data.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Objects;

/**
 * A diary note: markdown text with a title, a picture url and a date. The two show flags are set
 * by the list while binding.
 */
@Entity(tableName = "notes")
public class Note {
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String title;
    private String text;
    private String imageUrl;
    /**
     * These are plain int columns like the others, so they are saved with the note and take part
     * in equals.
     */
    private int mustHeaderShow;
    private int mustWeekShow;
    /**
     * The sort key of every NotesDao query and the key the before and after loads page from.
     */
    private long date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Compares the id, both flags, the date and the three strings; Objects.equals lets a null
     * string equal null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Note note = (Note) o;
        return id == note.id
                && mustHeaderShow == note.mustHeaderShow
                && mustWeekShow == note.mustWeekShow
                && date == note.date
                && Objects.equals(title, note.title)
                && Objects.equals(text, note.text)
                && Objects.equals(imageUrl, note.imageUrl);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal notes always get equal
        // hashes.
        return Objects.hash(id, title, text, imageUrl, mustHeaderShow, mustWeekShow, date);
    }
}
