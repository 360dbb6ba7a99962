package com.lorlemex.mobily.dj.ui.views.markor.format.general;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;

import com.lorlemex.mobily.dj.ui.views.markor.ui.hleditor.HighlightingEditor;

/**
 * Text actions that do not depend on the markup format.
 */
public class CommonTextActions {

    private static final String ACTION_DELETE_LINES = "delete_lines_between";

    private final HighlightingEditor mEditor;

    public CommonTextActions(Activity activity, HighlightingEditor editor) {
        mEditor = editor;
    }

    public void runAction(String action) {
        if (ACTION_DELETE_LINES.equals(action)) {
            deleteLines();
        }
    }

    /**
     * Deletes the lines the selection or the cursor touches, with their line break. A selection
     * that ends at the very start of a line does not touch that line.
     */
    private void deleteLines() {
        Editable text = mEditor.getText();
        int start = Math.min(mEditor.getSelectionStart(), mEditor.getSelectionEnd());
        int end = Math.max(mEditor.getSelectionStart(), mEditor.getSelectionEnd());
        if (end > start && text.charAt(end - 1) == '\n') {
            end--;
        }
        int from = TextUtils.lastIndexOf(text, '\n', start - 1) + 1;
        int to = TextUtils.indexOf(text, '\n', end);
        if (to >= 0) {
            to++;
        } else {
            // The last line has no break of its own, so the one before it goes instead.
            to = text.length();
            from = Math.max(from - 1, 0);
        }
        text.delete(from, to);
    }
}
