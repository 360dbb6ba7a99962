/*
 * Re-highlights its markdown after each edit: afterTextChanged calls highlight, which strips the
 * spans set on the previous run and stores the new list returned by the highlighter. No
 * highlighting happens until setHighlighter has been called.
 */
package com.lorlemex.mobily.dj.ui.views.markor.ui.hleditor;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.lorlemex.mobily.dj.ui.views.markor.format.markdown.MarkdownHighlighter;

import java.util.ArrayList;
import java.util.List;

/**
 * An edit text that re-highlights its markdown after every change.
 */
public class HighlightingEditor extends AppCompatEditText {

    private MarkdownHighlighter mHighlighter;
    /**
     * Holds only the spans this editor added last time, so spans that other code set on the text
     * are left alone.
     */
    private List<Object> mSpans = new ArrayList<>();

    public HighlightingEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                highlight();
            }
        });
    }

    public void setHighlighter(MarkdownHighlighter highlighter) {
        mHighlighter = highlighter;
        // Highlights any text that was already present before a highlighter was set.
        highlight();
    }

    private void highlight() {
        if (mHighlighter == null) {
            return;
        }
        Editable text = getText();
        // Removing spans leaves the characters unchanged, so this does not trigger the text
        // watcher again.
        for (Object span : mSpans) {
            text.removeSpan(span);
        }
        mSpans = mHighlighter.highlight(text);
    }
}
