/*
 * An image view from the circularimageview library that forces a square measured size, so its
 * circular crop is sized by the measured width alone.
 */
package com.lorlemex.mobily.dj.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.mikhaellopez.circularimageview.CircularImageView;

@SuppressLint("AppCompatCustomView")
public class CircleImageView extends CircularImageView {


    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass must measure first so that getMeasuredWidth returns its result; the
        // height it measured is then thrown away.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keep the view square, using the measured width for both sides
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }

}
