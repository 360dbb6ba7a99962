// Small stand-in for the com.yydcdut.markdown library that hands rendering to Markwon.
package com.yydcdut.markdown.syntax.text;

/**
 * Selects the syntax set for read-only text. It is the only set the stand-in renders, so the
 * factory carries nothing.
 */
public class TextFactory {

    private TextFactory() {
    }

    public static TextFactory create() {
        return new TextFactory();
    }
}
