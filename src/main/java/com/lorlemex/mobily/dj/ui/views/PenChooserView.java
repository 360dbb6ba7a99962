/*
 * A picker that inflates its layout into itself and lets the user choose between a pen icon and a
 * brush icon. A tap highlights the tapped icon, greys the other, stores the choice for isPen, and
 * passes PEN_ID or BRUSH_ID to an optional listener. The icon lookups, click wiring and first tint
 * are set up in the one-argument constructor. The view scales in each time it is attached.
 */
package com.lorlemex.mobily.dj.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.lorlemex.mobily.dj.R;

public class PenChooserView extends ConstraintLayout implements View.OnClickListener {

    /**
     * These are the codes that onPenChoose receives: 1 means pen and 2 means brush.
     */
    public static final int PEN_ID = 1;
    public static final int BRUSH_ID = 2;
    protected Context context;
    ImageView penIv;
    ImageView brushIv;
    /**
     * Starts true to match the first tint, in which the pen icon is highlighted.
     */
    private boolean isPen = true;
    private OnPenChooseListener onPenChooseListener;

    public PenChooserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PenChooserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This switches on vector drawable loading from resources for the whole app before
        // inflating, so vector icons in the layout can resolve on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        LayoutInflater.from(context).inflate(R.layout.view_pen_chooser, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Grows from zero to full size on both axes over 300 ms, around the top-left corner, which
        // is the default pivot; fill-after keeps the view at full size afterwards.
        ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f);
        anim.setDuration(300);
        anim.setFillAfter(true);
        startAnimation(anim);
    }

    public PenChooserView(Context context) {
        // Chaining inflates the layout first, so the findViewById calls below can find the icons.
        this(context, null);
        this.context = context;

        penIv = findViewById(R.id.iv_chooser_pen);
        brushIv = findViewById(R.id.iv_chooser_brush);

        penIv.setOnClickListener(this);
        brushIv.setOnClickListener(this);

        ImageViewCompat.setImageTintList(penIv, ColorStateList.valueOf(
                ContextCompat.getColor(context, R.color.colorFab)));
        ImageViewCompat.setImageTintList(brushIv, ColorStateList.valueOf(
                ContextCompat.getColor(context, R.color.light_grey)));

    }

    @Override
    public void onClick(View v) {
        // Each branch sets both tints together so that only one icon is highlighted, then updates
        // the flag before notifying the listener.
        switch (v.getId()) {
            case R.id.iv_chooser_pen:
                ImageViewCompat.setImageTintList(penIv, ColorStateList.valueOf(
                        ContextCompat.getColor(context, R.color.colorFab)));
                ImageViewCompat.setImageTintList(brushIv, ColorStateList.valueOf(
                        ContextCompat.getColor(context, R.color.light_grey)));
                isPen = true;
                performChosserClick(PEN_ID);
                break;
            case R.id.iv_chooser_brush:
                ImageViewCompat.setImageTintList(penIv, ColorStateList.valueOf(
                        ContextCompat.getColor(context, R.color.light_grey)));
                ImageViewCompat.setImageTintList(brushIv, ColorStateList.valueOf(
                        ContextCompat.getColor(context, R.color.colorFab)));
                isPen = false;
                performChosserClick(BRUSH_ID);
                break;
        }
    }

    private void performChosserClick(int which) {
        // With no listener set, a tap still changes the tints and the flag; only the notification
        // is dropped.
        if (onPenChooseListener != null) {
            onPenChooseListener.onPenChoose(which);
        }
    }

    public void setOnPenChooserListener(OnPenChooseListener onPenChooseListener) {
        this.onPenChooseListener = onPenChooseListener;
    }

    public boolean isPen() {
        return isPen;
    }


    public interface OnPenChooseListener {
        void onPenChoose(int which);
    }
}
