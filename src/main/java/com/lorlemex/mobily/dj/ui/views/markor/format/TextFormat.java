package com.lorlemex.mobily.dj.ui.views.markor.format;

import android.app.Activity;

import com.lorlemex.mobily.dj.ui.views.markor.format.markdown.MarkdownHighlighter;
import com.lorlemex.mobily.dj.ui.views.markor.format.markdown.MarkdownTextConverter;

/**
 * A text format: the highlighter for the editor and the converter for the web view. Markdown is
 * the only format, so every format id gives it.
 */
public class TextFormat {

    private final MarkdownHighlighter mHighlighter;
    private final MarkdownTextConverter mConverter;

    private TextFormat(MarkdownHighlighter highlighter, MarkdownTextConverter converter) {
        mHighlighter = highlighter;
        mConverter = converter;
    }

    public static TextFormat getFormat(int formatId, Activity activity) {
        return new TextFormat(new MarkdownHighlighter(), new MarkdownTextConverter());
    }

    public MarkdownHighlighter getHighlighter() {
        return mHighlighter;
    }

    public MarkdownTextConverter getConverter() {
        return mConverter;
    }
}
