/*
 * Runs one regex per markdown construct over the whole text and attaches styling spans to every
 * match. Each span it sets is also collected into the returned list, so the caller can remove
 * exactly those before the next run. Passes run in a fixed order and may overlap, so bold text
 * inside a header gets both spans.
 */
package com.lorlemex.mobily.dj.ui.views.markor.format.markdown;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Marks up markdown in editable text with spans: headers, bold, italic, inline code, links, list
 * markers and quotes.
 */
public class MarkdownHighlighter {

    /**
     * Matches a whole line of one to six hashes followed by nothing, or by a space or tab and any
     * text. "#Title" with no space does not match.
     */
    private static final Pattern HEADER = Pattern.compile("^(#{1,6})(?:[ \\t].*)?$", Pattern.MULTILINE);
    private static final Pattern BOLD = Pattern.compile("\\*\\*(?=\\S)(.+?)\\*\\*");
    /**
     * The star form needs a single star that does not touch another star, with content that
     * neither starts nor ends with whitespace or a star. This keeps it apart from the bold
     * pattern's double stars. The underscore form must not touch word characters, so the
     * underscores in snake_case_name do not make italics.
     */
    private static final Pattern ITALIC = Pattern.compile(
            "(?<!\\*)\\*(?![\\s*])(.+?)(?<![\\s*])\\*(?!\\*)|(?<!\\w)_(?!\\s)(.+?)(?<!\\s)_(?!\\w)");
    private static final Pattern CODE = Pattern.compile("`[^`\\n]+`");
    private static final Pattern LINK = Pattern.compile("\\[[^\\]\\n]+\\]\\([^)\\s]+\\)");
    /**
     * Group 1 holds only the marker, so the indentation stays uncoloured. The lookahead requires a
     * space after the marker, so "-x" or "1.x" is not a list item.
     */
    private static final Pattern LIST = Pattern.compile("^[ \\t]*([-*+]|\\d+\\.)(?= )", Pattern.MULTILINE);
    private static final Pattern QUOTE = Pattern.compile("^>.*$", Pattern.MULTILINE);

    private static final int COLOR_CODE_BACKGROUND = 0x33888888;
    private static final int COLOR_LINK = 0xff1e88e5;
    private static final int COLOR_LIST = 0xffdaa520;
    private static final int COLOR_QUOTE = 0xff88b04b;

    /**
     * Sets the spans on the text and returns them, so they can be removed before the next run.
     */
    public List<Object> highlight(Spannable text) {
        List<Object> spans = new ArrayList<>();
        Matcher m = HEADER.matcher(text);
        while (m.find()) {
            // The level is the count of hashes, and the size shrinks with it. Level 1 gives 1.7 -
            // 0.1 = 1.6 times the text size, and level 6 gives 1.1.
            int level = m.group(1).length();
            set(text, spans, new StyleSpan(Typeface.BOLD), m.start(), m.end());
            set(text, spans, new RelativeSizeSpan(1.7f - level * 0.1f), m.start(), m.end());
        }
        m = BOLD.matcher(text);
        while (m.find()) {
            set(text, spans, new StyleSpan(Typeface.BOLD), m.start(), m.end());
        }
        m = ITALIC.matcher(text);
        while (m.find()) {
            set(text, spans, new StyleSpan(Typeface.ITALIC), m.start(), m.end());
        }
        m = CODE.matcher(text);
        while (m.find()) {
            set(text, spans, new BackgroundColorSpan(COLOR_CODE_BACKGROUND), m.start(), m.end());
            set(text, spans, new TypefaceSpan("monospace"), m.start(), m.end());
        }
        m = LINK.matcher(text);
        while (m.find()) {
            set(text, spans, new ForegroundColorSpan(COLOR_LINK), m.start(), m.end());
        }
        m = LIST.matcher(text);
        while (m.find()) {
            set(text, spans, new ForegroundColorSpan(COLOR_LIST), m.start(1), m.end(1));
        }
        m = QUOTE.matcher(text);
        while (m.find()) {
            set(text, spans, new ForegroundColorSpan(COLOR_QUOTE), m.start(), m.end());
        }
        return spans;
    }

    private void set(Spannable text, List<Object> spans, Object span, int start, int end) {
        // EXCLUSIVE_EXCLUSIVE keeps characters typed at either edge of a match out of the span
        // until the next highlighting run.
        text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spans.add(span);
    }
}
