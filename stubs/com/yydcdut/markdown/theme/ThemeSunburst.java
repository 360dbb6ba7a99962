// Small stand-in for the com.yydcdut.markdown library that hands rendering to Markwon.
package com.yydcdut.markdown.theme;

/**
 * The Sunburst code theme: light text on black.
 */
public class ThemeSunburst implements Theme {

    @Override
    public int getBackgroundColor() {
        return 0xff000000;
    }

    @Override
    public int getForegroundColor() {
        return 0xfff8f8f8;
    }
}
