/*
 * Formats the current moment once with each pattern, in the default locale, and shows the results
 * as a pick list. The chosen string replaces the editor's selection, or is inserted at the cursor
 * when nothing is selected.
 */
package com.lorlemex.mobily.dj.ui.views.markor.format.general;

import android.app.Activity;
import android.text.Editable;

import androidx.appcompat.app.AlertDialog;

import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.ui.views.markor.ui.hleditor.HighlightingEditor;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Lets the user pick a date/time format and inserts the current time in it at the cursor.
 */
public class DatetimeFormatDialog {

    private static final String[] FORMATS = {"dd MMMM yyyy", "HH:mm", "dd.MM.yyyy HH:mm", "EEEE"};

    public static void showDatetimeFormatDialog(Activity activity, final HighlightingEditor editor) {
        long now = System.currentTimeMillis();
        final String[] items = new String[FORMATS.length];
        for (int i = 0; i < FORMATS.length; i++) {
            // Items are formatted when the dialog opens, so the inserted text is the time the
            // dialog was shown, not the time of the tap. For example, "HH:mm" might give "09:41".
            items[i] = new SimpleDateFormat(FORMATS[i], Locale.getDefault()).format(now);
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.editor_insert_datetime)
                .setItems(items, (dialog, which) -> {
                    Editable text = editor.getText();
                    // The selection start can lie after its end when the user selected backwards,
                    // so min and max put the range in order. With no selection both are equal and
                    // replace simply inserts.
                    int start = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
                    int end = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
                    text.replace(start, end, items[which]);
                })
                .show();
    }
}
