/*
 * A color palette panel that inflates its child views into itself, listens for clicks on them and
 * reports the picked color as a color resource id. A click goes through onClick, which maps the
 * clicked view id to its color resource, then performColorPic, then the single registered
 * OnColorPicListener. Each time the panel is attached to a window it plays a short grow-in
 * animation.
 */
package com.lorlemex.mobily.dj.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorlemex.mobily.dj.R;

public class ColorPaletteView extends ConstraintLayout implements View.OnClickListener {

    /**
     * Set only by the one-argument constructor; the other constructors leave it null.
     */
    protected Context context;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Grow in from zero size when shown
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f);
        scaleAnimation.setDuration(300L);
        // Keeps the final full-size scale once the animation ends.
        scaleAnimation.setFillAfter(true);
        startAnimation(scaleAnimation);
    }

    public ColorPaletteView(Context context) {
        // Chaining to the three-argument constructor inflates the layout first; the findViewById
        // calls below depend on that and would otherwise find no views.
        this(context, null);

        this.context = context;

        findViewById(R.id.c_f44335).setOnClickListener(this);
        findViewById(R.id.c_f4bb35).setOnClickListener(this);
        findViewById(R.id.c_9bf435).setOnClickListener(this);

        findViewById(R.id.c_35f4a8).setOnClickListener(this);
        findViewById(R.id.c_35edf4).setOnClickListener(this);
        findViewById(R.id.c_356ef4).setOnClickListener(this);

        findViewById(R.id.c_7b35f4).setOnClickListener(this);
        findViewById(R.id.c_e135f4).setOnClickListener(this);
        findViewById(R.id.c_f4358e).setOnClickListener(this);

        findViewById(R.id.c_ffff00).setOnClickListener(this);
        findViewById(R.id.c_723d39).setOnClickListener(this);
        findViewById(R.id.c_000000).setOnClickListener(this);
    }

    public ColorPaletteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPaletteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attaches the inflated children directly to this layout, so they are found with this
        // view's own findViewById.
        LayoutInflater.from(context).inflate(R.layout.view_color_palette, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through and pick no color.
        switch (v.getId()) {
            case R.id.c_f44335:
                performColorPic(R.color.color_f44335);
                break;

            case R.id.c_f4bb35:
                performColorPic(R.color.color_f4bb35);
                break;

            case R.id.c_9bf435:
                performColorPic(R.color.color_9bf435);
                break;


            case R.id.c_35f4a8:
                performColorPic(R.color.color_35f4a8);
                break;
            case R.id.c_35edf4:
                performColorPic(R.color.color_35edf4);
                break;
            case R.id.c_356ef4:
                performColorPic(R.color.color_356ef4);
                break;


            case R.id.c_7b35f4:
                performColorPic(R.color.color_7b35f4);
                break;
            case R.id.c_e135f4:
                performColorPic(R.color.color_e135f4);
                break;
            case R.id.c_f4358e:
                performColorPic(R.color.color_f4358e);
                break;


            case R.id.c_ffff00:
                performColorPic(R.color.color_ffff00);
                break;
            case R.id.c_723d39:
                performColorPic(R.color.color_723d39);
                break;
            case R.id.c_000000:
                performColorPic(R.color.color_000000);
                break;
        }
    }

    /**
     * Passes the resource id rather than a resolved color value, so the listener has to resolve it
     * with a Context. If no listener is set, the click is dropped.
     */
    private void performColorPic(int colorResId) {
        if (mOnColorPicListener != null) {
            mOnColorPicListener.onColorPic(colorResId);
        }
    }

    private OnColorPicListener mOnColorPicListener;

    /**
     * Only one listener is kept; each call replaces the previous one, and passing null turns
     * reporting off.
     */
    public void setOnColorPicListener(OnColorPicListener onColorPicListener) {
        mOnColorPicListener = onColorPicListener;
    }

    public interface OnColorPicListener {
        void onColorPic(int colorResId);
    }
}
