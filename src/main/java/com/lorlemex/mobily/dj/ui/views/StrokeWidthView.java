/*
 * A seek-bar panel for choosing a stroke width from 0 up to a maximum given by the caller,
 * inflated into itself. Every progress change goes to onStrokeChanged, and releasing the thumb
 * sends the final value to onStrokeSelected, each only when a listener is set. The bar's range,
 * start value and listener are set only in the constructor that takes the stroke values.
 */
package com.lorlemex.mobily.dj.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.ScaleAnimation;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorlemex.mobily.dj.R;

public class StrokeWidthView extends ConstraintLayout implements SeekBar.OnSeekBarChangeListener {
    protected Context context;
    private SeekBar mSeekBar;
    private int mMaxStroke;
    private int mCurrentStroke;
    private OnStrokeViewInteractionListener mOnStrokeViewInteractionListener;
    /**
     * Chains to the inflating constructor so the seek bar exists. setMax runs before setProgress
     * so that a default such as 150 with a maximum of 200 is not clamped to the initial 100. The
     * listener is attached last, so setup fires no callback.
     */
    public StrokeWidthView(Context context, int defaultStroke, int maxStroke) {
        this(context, null);
        this.context = context;
        mCurrentStroke = defaultStroke;
        mMaxStroke = maxStroke;
        mSeekBar = findViewById(R.id.fragment_dialog_stroke_selector_sb);
        mSeekBar.setMax(mMaxStroke);
        mSeekBar.setProgress(mCurrentStroke);
        mSeekBar.setOnSeekBarChangeListener(this);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The same 300 ms scale-in from the top-left corner as the pen chooser.
        ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f);
        anim.setDuration(300);
        anim.setFillAfter(true);
        startAnimation(anim);
    }
    public StrokeWidthView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeWidthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_stroke_width, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void performStrokeSelected() {
        if (mOnStrokeViewInteractionListener != null) {
            mOnStrokeViewInteractionListener.onStrokeSelected(mSeekBar.getProgress());
        }
    }

    private void performStrokeChange(int which) {
        if (mOnStrokeViewInteractionListener != null) {
            mOnStrokeViewInteractionListener.onStrokeChanged(which);
        }
    }

    public void setOnStrokeSelectedListener(OnStrokeViewInteractionListener onStrokeViewInteractionListener) {
        this.mOnStrokeViewInteractionListener = onStrokeViewInteractionListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for user and programmatic changes alike, because fromUser is ignored.
        performStrokeChange(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        performStrokeSelected();
    }

    public interface OnStrokeViewInteractionListener {
        void onStrokeSelected(int which);

        void onStrokeChanged(int which);
    }
}
