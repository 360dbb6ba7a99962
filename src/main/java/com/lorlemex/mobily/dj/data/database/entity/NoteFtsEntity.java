package com.lorlemex.mobily.dj.data.database.entity;

import androidx.room.Entity;
import androidx.room.Fts4;

/**
 * Full-text index over the notes' title and text, kept in step with the notes table by Room's
 * triggers.
 */
@Fts4(contentEntity = Note.class)
@Entity(tableName = "notesFts")
public class NoteFtsEntity {
    private String title;
    private String text;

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
}
