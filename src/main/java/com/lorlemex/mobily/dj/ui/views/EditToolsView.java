package com.lorlemex.mobily.dj.ui.views;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.ui.views.markor.ui.hleditor.HighlightingEditor;

/**
 * The editor's tools panel: buttons that toggle markdown prefixes (header, list, quote) on the
 * lines under the cursor.
 */
public class EditToolsView extends LinearLayout {

    private HighlightingEditor mEditor;
    private EditToolsViewInteractionListener mListener;

    public EditToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        addTool(R.string.editor_tool_header, "#");
        addTool(R.string.editor_tool_list, "- ");
        addTool(R.string.editor_tool_quote, "> ");
    }

    private void addTool(int textId, final String prefix) {
        Button button = new Button(getContext());
        button.setText(textId);
        button.setOnClickListener(v -> {
            runMarkdownRegularPrefixAction(prefix);
            mListener.onActionSelected();
        });
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setEditTextAndConfig(HighlightingEditor editor, Activity activity) {
        mEditor = editor;
    }

    public void setInteractionListener(EditToolsViewInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Toggles the prefix, followed by a space, at the start of each line the selection or the
     * cursor touches: lines that have it lose it, the others get it.
     */
    public void runMarkdownRegularPrefixAction(String prefix) {
        String mark = prefix.endsWith(" ") ? prefix : prefix + " ";
        Editable text = mEditor.getText();
        int start = Math.min(mEditor.getSelectionStart(), mEditor.getSelectionEnd());
        int end = Math.max(mEditor.getSelectionStart(), mEditor.getSelectionEnd());
        if (end > start && text.charAt(end - 1) == '\n') {
            end--;
        }
        int firstLine = TextUtils.lastIndexOf(text, '\n', start - 1) + 1;
        // From the last line up, so the changes do not move the lines still to do.
        int line = TextUtils.lastIndexOf(text, '\n', end - 1) + 1;
        while (true) {
            int markEnd = line + mark.length();
            if (markEnd <= text.length() && TextUtils.equals(text.subSequence(line, markEnd), mark)) {
                text.delete(line, markEnd);
            } else {
                text.insert(line, mark);
            }
            if (line <= firstLine) {
                break;
            }
            line = TextUtils.lastIndexOf(text, '\n', line - 2) + 1;
        }
    }

    public interface EditToolsViewInteractionListener {
        void onActionSelected();
    }
}
