package com.lorlemex.mobily.dj.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Canvas the finger draws on. Each stroke keeps the paint it was drawn with; strokes can be
 * undone, redone and cleared, and the drawing taken as a bitmap.
 */
public class DrawingView extends View {

    private final List<Stroke> mStrokes = new ArrayList<>();
    private final List<Stroke> mUndoneStrokes = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Stroke mCurrentStroke;
    private int mBackgroundColor;
    private int[][] mMatrixPoint;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        mBackgroundColor = color;
    }

    public void setPaintColor(int color) {
        mPaint.setColor(color);
    }

    public void setPaintStrokeWidth(int width) {
        mPaint.setStrokeWidth(width);
    }

    /**
     * Keeps the width-by-height grid the activity hands over after each layout.
     */
    public void setMatrixPoint(int[][] matrixPoint) {
        mMatrixPoint = matrixPoint;
    }

    public void clearCanvas() {
        mStrokes.clear();
        mUndoneStrokes.clear();
        invalidate();
    }

    public void undo() {
        if (!mStrokes.isEmpty()) {
            mUndoneStrokes.add(mStrokes.remove(mStrokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!mUndoneStrokes.isEmpty()) {
            mStrokes.add(mUndoneStrokes.remove(mUndoneStrokes.size() - 1));
            invalidate();
        }
    }

    /**
     * A new bitmap of the view's size: the background colour with every finished stroke on it.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(mBackgroundColor);
        for (Stroke stroke : mStrokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : mStrokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (mCurrentStroke != null) {
            canvas.drawPath(mCurrentStroke.path, mCurrentStroke.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The paint is copied so later colour or width changes leave this stroke as drawn.
                mCurrentStroke = new Stroke(new Path(), new Paint(mPaint));
                mCurrentStroke.path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                mCurrentStroke.path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // Ending at the lift point also turns a tap into a dot.
                mCurrentStroke.path.lineTo(x, y);
                mStrokes.add(mCurrentStroke);
                mUndoneStrokes.clear();
                mCurrentStroke = null;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private static final class Stroke {
        final Path path;
        final Paint paint;

        Stroke(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }
}
