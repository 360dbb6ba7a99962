// Small stand-in for the com.yydcdut.markdown library that hands rendering to Markwon.
package com.yydcdut.markdown;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;

import com.yydcdut.markdown.syntax.text.TextFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.MarkwonSpansFactory;
import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.image.AsyncDrawable;
import io.noties.markwon.image.ImageItem;
import io.noties.markwon.image.ImageSizeResolver;
import io.noties.markwon.image.ImagesPlugin;
import io.noties.markwon.image.SchemeHandler;
import io.noties.markwon.image.destination.ImageDestinationProcessor;

import org.commonmark.node.Emphasis;
import org.commonmark.node.StrongEmphasis;

/**
 * Turns markdown into styled text with a Markwon instance built from the configuration. Images
 * are loaded through the configured loader and drawn at the default image size; the ones that
 * fail to load are not shown. Set the result on a MarkdownTextView so the images get loaded.
 */
public class MarkdownProcessor {
    private final Context mContext;
    private Markwon mMarkwon;

    public MarkdownProcessor(Context context) {
        mContext = context;
    }

    /**
     * The factory is ignored in this stub, and Markwon parses the same way whatever is passed; in
     * the library, the factory supplies the syntax handlers that parse uses.
     */
    public void factory(TextFactory factory) {
    }

    public void config(final MarkdownConfiguration configuration) {
        mMarkwon = Markwon.builder(mContext)
                .usePlugin(new AbstractMarkwonPlugin() {
                    @Override
                    public void configureTheme(@NonNull MarkwonTheme.Builder builder) {
                        builder.headingTextSizeMultipliers(configuration.headerRelativeSizes)
                                .blockQuoteColor(configuration.blockQuotesLineColor)
                                .thematicBreakColor(configuration.horizontalRulesColor)
                                .thematicBreakHeight(configuration.horizontalRulesHeight)
                                .codeBackgroundColor(configuration.codeBgColor)
                                .codeBlockBackgroundColor(configuration.theme.getBackgroundColor())
                                .codeBlockTextColor(configuration.theme.getForegroundColor())
                                .listItemColor(configuration.unOrderListColor)
                                .linkColor(configuration.linkFontColor)
                                .isLinkUnderlined(configuration.linkUnderline);
                    }

                    // Plain StyleSpans instead of Markwon's own emphasis spans.
                    @Override
                    public void configureSpansFactory(@NonNull MarkwonSpansFactory.Builder builder) {
                        builder.setFactory(StrongEmphasis.class, (config, props) -> new StyleSpan(Typeface.BOLD))
                                .setFactory(Emphasis.class, (config, props) -> new StyleSpan(Typeface.ITALIC));
                    }

                    @Override
                    public void configureConfiguration(@NonNull MarkwonConfiguration.Builder builder) {
                        builder.imageSizeResolver(new ImageSizeResolver() {
                            @NonNull
                            @Override
                            public Rect resolveImageSize(@NonNull AsyncDrawable drawable) {
                                return new Rect(0, 0, configuration.defaultImageWidth,
                                        configuration.defaultImageHeight);
                            }
                        });
                        // Markwon needs a scheme to pick a handler, so plain paths become file URIs.
                        builder.imageDestinationProcessor(new ImageDestinationProcessor() {
                            @NonNull
                            @Override
                            public String process(@NonNull String destination) {
                                return destination.startsWith("/") ? "file://" + destination : destination;
                            }
                        });
                    }
                })
                .usePlugin(ImagesPlugin.create(plugin -> plugin.addSchemeHandler(new SchemeHandler() {
                    @NonNull
                    @Override
                    public ImageItem handle(@NonNull String raw, @NonNull Uri uri) {
                        try {
                            byte[] bytes = configuration.imageLoader.loadSync(raw);
                            return ImageItem.withDecodingNeeded(null, new ByteArrayInputStream(bytes));
                        } catch (IOException e) {
                            throw new IllegalStateException(e);
                        }
                    }

                    @NonNull
                    @Override
                    public Collection<String> supportedSchemes() {
                        return Arrays.asList("http", "https", "file", "content", "android.resource");
                    }
                })))
                .build();
    }

    public Spanned parse(CharSequence text) {
        return mMarkwon.toMarkdown(text.toString());
    }
}
