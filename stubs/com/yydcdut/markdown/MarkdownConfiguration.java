// Small stand-in for the com.yydcdut.markdown library that hands rendering to Markwon.
package com.yydcdut.markdown;

import android.content.Context;

import com.yydcdut.markdown.loader.MDImageLoader;
import com.yydcdut.markdown.theme.Theme;

/**
 * Colours, sizes and the image loader that MarkdownProcessor hands to Markwon. Sizes are in
 * pixels. The todo colours are kept but unused: Markwon's core has no task lists.
 */
public class MarkdownConfiguration {
    int defaultImageWidth;
    int defaultImageHeight;
    int blockQuotesLineColor;
    float[] headerRelativeSizes = {2f, 1.5f, 1.17f, 1f, .83f, .67f};
    int horizontalRulesColor;
    int horizontalRulesHeight;
    int codeBgColor;
    int todoColor;
    int todoDoneColor;
    int unOrderListColor;
    MDImageLoader imageLoader;
    int linkFontColor;
    boolean linkUnderline;
    Theme theme;

    private MarkdownConfiguration() {
    }

    public static class Builder {
        private final MarkdownConfiguration mConfiguration = new MarkdownConfiguration();

        /**
         * The context is ignored and no defaults are set here, so each colour and size not set
         * stays 0 in this stub, whereas the library's builder starts from default values.
         */
        public Builder(Context context) {
        }

        public Builder setDefaultImageSize(int width, int height) {
            mConfiguration.defaultImageWidth = width;
            mConfiguration.defaultImageHeight = height;
            return this;
        }

        public Builder setBlockQuotesLineColor(int color) {
            mConfiguration.blockQuotesLineColor = color;
            return this;
        }

        public Builder setHeader1RelativeSize(float size) {
            mConfiguration.headerRelativeSizes[0] = size;
            return this;
        }

        public Builder setHeader2RelativeSize(float size) {
            mConfiguration.headerRelativeSizes[1] = size;
            return this;
        }

        public Builder setHeader3RelativeSize(float size) {
            mConfiguration.headerRelativeSizes[2] = size;
            return this;
        }

        public Builder setHeader4RelativeSize(float size) {
            mConfiguration.headerRelativeSizes[3] = size;
            return this;
        }

        public Builder setHeader5RelativeSize(float size) {
            mConfiguration.headerRelativeSizes[4] = size;
            return this;
        }

        public Builder setHeader6RelativeSize(float size) {
            mConfiguration.headerRelativeSizes[5] = size;
            return this;
        }

        public Builder setHorizontalRulesColor(int color) {
            mConfiguration.horizontalRulesColor = color;
            return this;
        }

        public Builder setHorizontalRulesHeight(int height) {
            mConfiguration.horizontalRulesHeight = height;
            return this;
        }

        public Builder setCodeBgColor(int color) {
            mConfiguration.codeBgColor = color;
            return this;
        }

        public Builder setTodoColor(int color) {
            mConfiguration.todoColor = color;
            return this;
        }

        public Builder setTodoDoneColor(int color) {
            mConfiguration.todoDoneColor = color;
            return this;
        }

        public Builder setUnOrderListColor(int color) {
            mConfiguration.unOrderListColor = color;
            return this;
        }

        public Builder setRxMDImageLoader(MDImageLoader loader) {
            mConfiguration.imageLoader = loader;
            return this;
        }

        public Builder setLinkFontColor(int color) {
            mConfiguration.linkFontColor = color;
            return this;
        }

        public Builder showLinkUnderline(boolean show) {
            mConfiguration.linkUnderline = show;
            return this;
        }

        public Builder setTheme(Theme theme) {
            mConfiguration.theme = theme;
            return this;
        }

        public MarkdownConfiguration build() {
            return mConfiguration;
        }
    }
}
