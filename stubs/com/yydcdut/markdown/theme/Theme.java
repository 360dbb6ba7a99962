// Small stand-in for the com.yydcdut.markdown library that hands rendering to Markwon.
package com.yydcdut.markdown.theme;

/**
 * Colours of fenced and indented code blocks.
 */
public interface Theme {

    int getBackgroundColor();

    int getForegroundColor();
}
