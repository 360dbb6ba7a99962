/*
 * Drawing screen that wires a toolbar of icons to a DrawingView, keeping the pen colour, brush
 * colour and stroke width in fields and pushing each change into the view. Three pickers (pen
 * type, colour palette, stroke width) are built on first use, added to the coordinator layout as
 * floating overlays and behave as toggles, with at most one shown at a time. Saving first passes
 * the storage-permission check. Once allowed, a SaveDrawTask thread writes the bitmap and stores
 * the result through the GalleryViewModel, reading both from this activity's fields.
 */
package com.lorlemex.mobily.dj.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.data.InjectorUtils;
import com.lorlemex.mobily.dj.data.viewmodel.GalleryViewModel;
import com.lorlemex.mobily.dj.ui.activity.base.BaseActivity;
import com.lorlemex.mobily.dj.ui.views.ColorPaletteView;
import com.lorlemex.mobily.dj.ui.views.DrawingView;
import com.lorlemex.mobily.dj.ui.views.PenChooserView;
import com.lorlemex.mobily.dj.ui.views.StrokeWidthView;
import com.lorlemex.mobily.dj.util.PermissionChecker;
import com.lorlemex.mobily.dj.util.VersionUtils;
import com.lorlemex.mobily.dj.util.manager.SnackBarManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DrawActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Inset on all four sides of the stroke icon at start; it equals 50 minus the default stroke
     * of 10, the same formula the stroke picker uses, so the icon starts in step with the initial
     * width.
     */
    private static final int STROCK_POINT_DEFAULT_PADDING = 40;
    private CoordinatorLayout parentView;

    /**
     * Package-private so SaveDrawTask can read the bitmap from its worker thread.
     */
    DrawingView drawingView;

    private ImageView penIv;
    private ImageView backgrColIv;
    private ImageView colorIv;
    private ImageView strokeIv;
    private ImageView undoIv;
    private ImageView redoIv;
    private ImageView removeAllIv;
    private FloatingActionButton saveDrawFab;

    /**
     * Last measured size of the drawing view, refreshed on every global layout pass.
     */
    private int width;
    private int heigth;
    private int mCurrentBackgroundColor;
    /**
     * Opaque pen colour; the brush uses the same colour at alpha 50 of 255, kept in mBrushColor.
     */
    private int mCurrentColor;
    private int mBrushColor;
    /**
     * Stroke width given to DrawingView and used to seed the stroke picker; starts at 10.
     */
    private int mCurrentStroke;

    private PenChooserView penChooserView;
    private ColorPaletteView colorPaletteView;
    private StrokeWidthView strokeWidthView;
    /**
     * Package-private so SaveDrawTask can store the saved image through it.
     */
    GalleryViewModel mViewModel;

    @Override
    protected int layoutResId() {
        return R.layout.activity_draw;
    }

    /**
     * No extras are passed, so every drawing starts blank with the defaults from initDrawingView.
     */
    public static void start(Context context) {
        Intent drawActivityIntent = new Intent(context, DrawActivity.class);
        context.startActivity(drawActivityIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before any save, since SaveDrawTask reads it from this field.
        mViewModel = ViewModelProviders.of(this, InjectorUtils.provideViewModelFactory(getApplicationContext()))
                .get(GalleryViewModel.class);
        // Views are looked up first because setListeners and initDrawingView both dereference
        // them.
        findViews();
        setListeners();
        initDrawingView();
        customizeActionBar();
    }

    private void findViews() {
        parentView = findViewById(R.id.coordinator_layout_draw);
        drawingView = findViewById(R.id.drawing_view);
        // The drawing view's size is only known after layout, so a pixel matrix of width by heigth
        // is built and handed to it on each layout pass; a 1080 by 1500 view gets an
        // int[1080][1500].
        drawingView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                width = drawingView.getWidth();
                heigth = drawingView.getHeight();
                int screenPixels[][] = new int[width][heigth];
                drawingView.setMatrixPoint(screenPixels);
            }
        });
        penIv = findViewById(R.id.iv_pen);
        backgrColIv = findViewById(R.id.iv_color_bg);
        colorIv = findViewById(R.id.iv_color);
        strokeIv = findViewById(R.id.iv_stroke);
        strokeIv.setPadding(STROCK_POINT_DEFAULT_PADDING, STROCK_POINT_DEFAULT_PADDING,
                STROCK_POINT_DEFAULT_PADDING, STROCK_POINT_DEFAULT_PADDING);
        undoIv = findViewById(R.id.iv_undo);
        redoIv = findViewById(R.id.iv_redo);
        removeAllIv = findViewById(R.id.iv_clear_all);
        saveDrawFab = findViewById(R.id.fab_save_draw);
    }

    private void setListeners() {
        penIv.setOnClickListener(this);
        backgrColIv.setOnClickListener(this);
        colorIv.setOnClickListener(this);
        strokeIv.setOnClickListener(this);
        undoIv.setOnClickListener(this);
        redoIv.setOnClickListener(this);
        removeAllIv.setOnClickListener(this);
        saveDrawFab.setOnClickListener(this);
    }

    private void customizeActionBar() {
        setActionBarUpButtonEnabled(true);
        // The title shows today's date with the month spelled out in English.
        setActionBarTitle(new SimpleDateFormat("dd MMMM yyyy", Locale.US).format(System.currentTimeMillis()));
    }

    private void initDrawingView() {
        mCurrentBackgroundColor = ContextCompat.getColor(this, android.R.color.white);
        mCurrentColor = ContextCompat.getColor(this, R.color.color_f44335);
        mCurrentStroke = 10;

        drawingView.setBackgroundColor(mCurrentBackgroundColor);
        drawingView.setPaintColor(mCurrentColor);
        drawingView.setPaintStrokeWidth(mCurrentStroke);
    }

    /**
     * Before the pen chooser is first created the pen is the default tool, so a missing chooser
     * counts as pen selected.
     */
    private boolean isPenSelected() {
        return penChooserView == null || penChooserView.isPen();
    }

    /**
     * Hides the other two pickers, builds the palette on first use, then toggles it: a second tap
     * on the colour icon removes it instead of adding it.
     */
    public void showColorPalette() {
        if (isViewAdded(penChooserView)) {
            removeViewFromParent(penChooserView);
        }
        if (isViewAdded(strokeWidthView)) {
            removeViewFromParent(strokeWidthView);
        }
        if(colorPaletteView == null){
            colorPaletteView = new ColorPaletteView(getApplicationContext());
            // Raised elevation keeps the overlay drawn above the drawing view.
            colorPaletteView.setTranslationZ(70f);
            colorPaletteView.setOnColorPicListener(new ColorPaletteView.OnColorPicListener() {
                @Override
                public void onColorPic(int color) {
                    // The picked colour arrives as a colour resource id; it tints the colour and
                    // stroke icons and the pen icon's background so the toolbar previews it.
                    ImageViewCompat.setImageTintList(colorIv, ColorStateList.valueOf(ContextCompat.getColor(DrawActivity.this, color)));
                    ImageViewCompat.setImageTintList(strokeIv, ColorStateList.valueOf(ContextCompat.getColor(DrawActivity.this, color)));
                    penIv.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(DrawActivity.this, color)));
                    // The resource is read as a string and parsed by Color.parseColor, which
                    // throws IllegalArgumentException for text it cannot parse.
                    mCurrentColor = getPaintColor(getResources().getString(color));
                    // The brush colour is recomputed here too, so switching to the brush later
                    // keeps the new colour; alpha 50 of 255 is about 20% opaque.
                    mBrushColor = ColorUtils.setAlphaComponent(mCurrentColor, 50);
                    if (isPenSelected()) {
                        drawingView.setPaintColor(mCurrentColor);
                    } else {
                        drawingView.setPaintColor(mBrushColor);
                    }
                    // Choosing a colour also closes the palette.
                    removeViewFromParent(colorPaletteView);
                }
            });
        }
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Fixed pixel offsets; the pen and stroke pickers use left margins 30 and 160 with the
        // same top of 320, so each picker has its own horizontal position.
        layoutParams.setMargins(300, 320, 0, 0);
        if (!isViewAdded(colorPaletteView)) {
            addViewToParent(colorPaletteView, layoutParams);
        } else {
            removeViewFromParent(colorPaletteView);
        }
    }

    /**
     * Same close-others, create-once, toggle pattern as showColorPalette, for choosing between pen
     * and brush.
     */
    public void showPenChooserDialog() {
        if (isViewAdded(strokeWidthView)) {
            removeViewFromParent(strokeWidthView);
        }
        if (isViewAdded(colorPaletteView)) {
            removeViewFromParent(colorPaletteView);
        }
        if (penChooserView == null) {
            penChooserView = new PenChooserView(getApplicationContext());
            penChooserView.setTranslationZ(70f);
            penChooserView.setOnPenChooserListener(new PenChooserView.OnPenChooseListener() {
                @Override
                public void onPenChoose(int type) {
                    // PEN_ID means pen; any other value is treated as the brush.
                    if (type == PenChooserView.PEN_ID) {
                        penIv.setImageDrawable(ContextCompat.getDrawable(DrawActivity.this, R.drawable.pen_1));
                        // The pen draws with the fully opaque current colour.
                        drawingView.setPaintColor(mCurrentColor);
                    } else {
                        penIv.setImageDrawable(ContextCompat.getDrawable(DrawActivity.this, R.drawable.artistic_brush));
                        // Recalculated from mCurrentColor so the brush follows any colour picked
                        // since the last change.
                        mBrushColor = ColorUtils.setAlphaComponent(mCurrentColor, 50);
                        drawingView.setPaintColor(mBrushColor);
                    }
                    removeViewFromParent(penChooserView);
                }
            });
        }
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(30, 320, 0, 0);
        if (!isViewAdded(penChooserView)) {
            addViewToParent(penChooserView, layoutParams);
        } else {
            removeViewFromParent(penChooserView);
        }
    }

    /**
     * Same pattern for stroke width. Because the picker is built once, the seed values
     * mCurrentStroke and 50 are only read on the first open.
     */
    private void showStrokeSelectorDialog() {
        if (isViewAdded(penChooserView)) {
            removeViewFromParent(penChooserView);
        }
        if (isViewAdded(colorPaletteView)) {
            removeViewFromParent(colorPaletteView);
        }
        if (strokeWidthView == null) {
            strokeWidthView = new StrokeWidthView(getApplicationContext(), mCurrentStroke, 50);
            strokeWidthView.setTranslationZ(70f);
            strokeWidthView.setOnStrokeSelectedListener(new StrokeWidthView.OnStrokeViewInteractionListener() {
                @Override
                public void onStrokeSelected(int size) {
                    // Padding shrinks as the stroke grows so the dot in the icon looks larger:
                    // size 10 gives padding 40, size 50 gives 0.
                    int padding = 50 - size;
                    strokeIv.setPadding(padding, padding, padding, padding);
                    // Only onStrokeSelected commits the width to the drawing view and closes the
                    // picker.
                    mCurrentStroke = size;
                    drawingView.setPaintStrokeWidth(mCurrentStroke);
                    removeViewFromParent(strokeWidthView);
                }

                @Override
                public void onStrokeChanged(int size) {
                    // Live preview while the value changes: updates the icon only, leaving
                    // mCurrentStroke and the drawing view as they were.
                    int padding = 50 - size;
                    strokeIv.setPadding(padding, padding, padding, padding);
                }
            });
        }
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(160, 320, 0, 0);
        if (!isViewAdded(strokeWidthView)) {
            addViewToParent(strokeWidthView, layoutParams);
        } else {
            removeViewFromParent(strokeWidthView);
        }
    }

    private int getPaintColor(String color) {
        return Color.parseColor(color);
    }

    /**
     * Called before undo, redo and clear so no picker stays open over the canvas they change.
     */
    private void closeAllPickers() {
        if (isViewAdded(penChooserView)) {
            removeViewFromParent(penChooserView);
        }
        if (isViewAdded(strokeWidthView)) {
            removeViewFromParent(strokeWidthView);
        }
        if (isViewAdded(colorPaletteView)) {
            removeViewFromParent(colorPaletteView);
        }
    }

    /**
     * Null and views that already have a parent are ignored, so repeated calls never add a view
     * twice.
     */
    private void addViewToParent(View view, ConstraintLayout.LayoutParams params) {
        if (view == null) {
            return;
        }
        if (!isViewAdded(view)) {
            parentView.addView(view, params);
        }
    }

    private void removeViewFromParent(View view) {
        if (view == null) {
            return;
        }
        if (isViewAdded(view)) {
            parentView.removeView(view);
        }
    }

    /**
     * A view counts as shown when it has any parent; null counts as not shown.
     */
    private boolean isViewAdded(View view) {
        return view != null && view.getParent() != null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request is handled, and an empty result, which comes from an
        // interrupted request, is ignored.
        if(requestCode == PermissionChecker.REQUEST_EXT_STORAGE && grantResults.length > 0) {
            boolean noPermission = grantResults[0] != PackageManager.PERMISSION_GRANTED;
            // A denial gives feedback only on API 23 and up when no rationale is due; in every
            // other denial case the method returns and nothing is saved.
            if (noPermission) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // When the system will not show a rationale, the user can no longer be
                    // prompted, for example after choosing not to be asked again, so a 4000 ms
                    // snackbar offers to open this app's settings page instead.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        SnackBarManager.showWithAction(this, parentView,
                                getString(R.string.permission_denided),
                                4000,
                                getString(R.string.snake_bar_action_msg_allow),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (VersionUtils.isAfter23()) {
                                            Intent intent = new Intent();
                                            intent.setAction(
                                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            // The package URI points the settings screen at this
                                            // app.
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    }
                                });
                        return;
                    }
                }
            } else {
                // Permission granted: save straight away, the same path as when it was already
                // held.
                saveAndFinish();
            }
        }
    }

    /**
     * Saving runs on a new thread, so this returns at once; the activity is finished later by
     * SaveImageCallback once the view model reports the image added.
     */
    private void saveAndFinish() {
        SaveDrawTask saveDrawTask = new SaveDrawTask(this);
        saveDrawTask.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab_save_draw:
                PermissionChecker checker = new PermissionChecker(this);
                // Saves now only when the check returns true; a later grant is handled in
                // onRequestPermissionsResult.
                if (checker.doIfExtStoragePermissionGranted()) {
                    saveAndFinish();
                }
                break;
            case R.id.iv_clear_all:
                // Pickers are closed before the canvas is cleared, undone or redone.
                closeAllPickers();
                drawingView.clearCanvas();
                break;
            case R.id.iv_color:
                showColorPalette();
                break;
            case R.id.iv_pen:
                showPenChooserDialog();
                break;
            case R.id.iv_redo:
                closeAllPickers();
                drawingView.redo();
                break;
            case R.id.iv_stroke:
                showStrokeSelectorDialog();
                break;
            case R.id.iv_undo:
                closeAllPickers();
                drawingView.undo();
                break;
        }
    }
}
