package com.lorlemex.mobily.dj.ui.views.markor.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.app.App;

/**
 * The editor's look and the app's folder on external storage. Nothing changes them, so they are
 * fixed values.
 */
public class AppSettings {

    private final Context mContext;

    public AppSettings(Context context) {
        mContext = context;
    }

    public static AppSettings get() {
        return new AppSettings(App.getInstance());
    }

    /** In sp. */
    public int getFontSize() {
        return 15;
    }

    public String getFontFamily() {
        return "sans-serif";
    }

    public Typeface typeface(Context context, String family, int style) {
        return Typeface.create(family, style);
    }

    public int getEditorBackgroundColor() {
        return Color.WHITE;
    }

    public int getEditorForegroundColor() {
        return 0xff212121;
    }

    public float getEditorLineSpacing() {
        return 1.1f;
    }

    /** The app's folder name under external storage: the app's name. */
    public String getNotebookDirectoryAsStr() {
        return mContext.getString(R.string.app_name);
    }
}
