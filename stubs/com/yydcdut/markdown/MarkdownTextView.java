// Small stand-in for the com.yydcdut.markdown library that hands rendering to Markwon.
package com.yydcdut.markdown;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import io.noties.markwon.image.AsyncDrawableScheduler;

/**
 * TextView for the text of MarkdownProcessor.parse: each new text starts loading its images.
 */
public class MarkdownTextView extends AppCompatTextView {

    public MarkdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        AsyncDrawableScheduler.unschedule(this);
        super.setText(text, type);
        AsyncDrawableScheduler.schedule(this);
    }
}
