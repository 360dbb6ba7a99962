package com.lorlemex.mobily.dj.ui.views.markor.format.markdown;

import android.webkit.WebView;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

/**
 * Renders markdown to HTML with commonmark and shows it in a web view.
 */
public class MarkdownTextConverter {

    private final Parser mParser = Parser.builder().build();
    private final HtmlRenderer mRenderer = HtmlRenderer.builder().build();

    public void convertMarkupShowInWebView(String markdown, WebView webView) {
        String html = mRenderer.render(mParser.parse(markdown));
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
