/*
 * Robolectric tests of the drawing screen. Each test opens DrawActivity from the intent the main
 * screen's draw button starts, then replays touch gestures and toolbar clicks. Results are read
 * through shadows: the committed bitmap's text description gives the number of paths, and a fresh
 * canvas gives each stroke's paint. The two save tests follow the save button through the storage
 * permission to a gallery row and a JPEG file. assertSaved expects exactly one stored image, so
 * tearDown resets TestSupport after every test.
 */
package com.lorlemex.mobily.dj.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.lifecycle.LiveData;

import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.TestSupport;
import com.lorlemex.mobily.dj.data.InjectorUtils;
import com.lorlemex.mobily.dj.data.database.entity.Image;
import com.lorlemex.mobily.dj.data.viewmodel.GalleryViewModel;
import com.lorlemex.mobily.dj.ui.activity.DrawActivity;
import com.lorlemex.mobily.dj.ui.activity.MainActivity;
import com.lorlemex.mobily.dj.ui.views.DrawingView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawTest {

    /**
     * Locale.US keeps the month name in English whatever the host locale is, so it can match the
     * activity title and the saved image name.
     */
    private static final String TODAY = new SimpleDateFormat("dd MMMM yyyy", Locale.US).format(System.currentTimeMillis());

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * In Robolectric the click only records the started intent. The activity is built from that
     * intent so it gets whatever extras MainActivity put in it, and setup() drives it through
     * create, start and resume.
     */
    private static DrawActivity openDraw() {
        MainActivity main = NotesListTest.launch();
        main.findViewById(R.id.iv_draw).performClick();
        return Robolectric.buildActivity(DrawActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant, with a single pointer and no meta state.
        // Dispatching through the view reaches both its touch listeners and onTouchEvent.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * A stroke is down, one move to the midpoint, then up. For example, 10,10 to 100,100 passes
     * through 55,55.
     */
    private static void stroke(DrawActivity activity, float x0, float y0, float x1, float y1) {
        View view = activity.findViewById(R.id.drawing_view);
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** The paths getBitmap() holds, one line each, after the background colour. */
    private static int bitmapPaths(DrawingView view) {
        // Robolectric's legacy bitmap shadow records the drawing calls made on the bitmap as text,
        // which is what gets counted here.
        String description = shadowOf(view.getBitmap()).getDescription();
        // The description doubles as the failure message, so a failure shows what was drawn. The
        // white fill must be present even when no path is.
        assertTrue(description, description.contains("draw color " + 0xffffffff));
        // The limit of -1 keeps trailing empty pieces, so a path at the very end still counts. Two
        // paths give three pieces and return 2; none gives one piece and returns 0.
        return description.split("Path \\[", -1).length - 1;
    }

    /** The paints of the strokes the view draws on a canvas, in order. */
    private static Paint paint(DrawingView view, int stroke) {
        // Drawing onto a new canvas each call means the recorded paths start at index 0 and follow
        // the view's draw order, so stroke n is the nth path drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getDrawnPathPaint(stroke);
    }

    private static void click(DrawActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted, such as dialogs or fragment changes, before the
        // next step looks for their views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void draw() {
        DrawActivity activity = openDraw();
        assertEquals(TODAY, activity.getSupportActionBar().getTitle());
        DrawingView view = activity.findViewById(R.id.drawing_view);
        stroke(activity, 10, 10, 100, 100);
        // Both strokes use the default paint, since no tool has been chosen yet.
        stroke(activity, 20, 200, 150, 220);
        assertEquals(2, bitmapPaths(view));
        assertEquals(0xfff44335, paint(view, 0).getColor());
        assertEquals(0xfff44335, paint(view, 1).getColor());

        click(activity, R.id.iv_color);
        // After this colour is picked, the next stroke (index 2) must be drawn in it, opaque.
        click(activity, R.id.c_356ef4);
        stroke(activity, 30, 30, 60, 90);
        click(activity, R.id.iv_pen);
        // The brush keeps the chosen RGB but drops alpha to 0x32 at width 10, as checked for
        // stroke index 3.
        click(activity, R.id.iv_chooser_brush);
        stroke(activity, 40, 40, 70, 90);
        click(activity, R.id.iv_stroke);
        SeekBar bar = activity.findViewById(R.id.fragment_dialog_stroke_selector_sb);
        // Dragging the seek bar 5 pixels right of its centre raises its progress above 10. That
        // lets the width check on stroke 4 tell the new width apart from the brush's default of
        // 10.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f + 5, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f + 5, bar.getHeight() / 2f);
        stroke(activity, 50, 50, 80, 90);
        assertEquals(0xff356ef4, paint(view, 2).getColor());
        assertEquals(0x32356ef4, paint(view, 3).getColor());
        assertEquals(10f, paint(view, 3).getStrokeWidth(), 0f);
        assertEquals(0x32356ef4, paint(view, 4).getColor());
        assertTrue(bar.getProgress() > 10);
        assertEquals(bar.getProgress(), paint(view, 4).getStrokeWidth(), 0f);

        click(activity, R.id.iv_undo);
        // Five strokes were drawn. Undo drops the last one from the bitmap, redo brings it back,
        // and clear all leaves only the white fill.
        assertEquals(4, bitmapPaths(view));
        click(activity, R.id.iv_redo);
        assertEquals(5, bitmapPaths(view));
        click(activity, R.id.iv_clear_all);
        assertEquals(0, bitmapPaths(view));
    }

    private static List<Image> images() {
        // A view model built from the app's factory reads the same database the activity writes.
        LiveData<List<Image>> images = InjectorUtils.provideViewModelFactory(RuntimeEnvironment.getApplication())
                .create(GalleryViewModel.class).getImages();
        // LiveData only loads while it has an active observer, so a no-op observer is attached
        // before waiting for a value.
        images.observeForever(list -> { });
        TestSupport.waitFor(() -> images.getValue() != null);
        return images.getValue();
    }

    /** Saves, waits for the screen to close, and checks the toast, the image and its file. */
    private static void assertSaved(DrawActivity activity) throws Exception {
        // Saving finishes the activity. The toast and the database row are then awaited, because
        // they may arrive after the activity finishes.
        TestSupport.waitFor(activity::isFinishing);
        TestSupport.waitFor(() -> "Saved In Gallery".equals(ShadowToast.getTextOfLatestToast()));
        List<Image> images = images();
        assertEquals(1, images.size());
        assertEquals(TODAY, images.get(0).getName());
        File file = new File(images.get(0).getUrl());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Diary"), file.getParentFile());
        assertTrue(file.getName().endsWith(".jpg"));
        byte[] jpeg = Files.readAllBytes(file.toPath());
        // Bytes are signed in Java, so each is masked to 0..255 before combining. A first byte of
        // 0xff and a second of 0xd8 give 0xffd8, the JPEG start-of-image marker.
        assertEquals(0xffd8, (jpeg[0] & 0xff) << 8 | (jpeg[1] & 0xff));
    }

    @Test
    public void saveWithPermission() throws Exception {
        // With the permission already granted, saving proceeds without any request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DrawActivity activity = openDraw();
        stroke(activity, 10, 10, 100, 100);
        click(activity, R.id.fab_save_draw);
        assertSaved(activity);
    }

    @Test
    public void saveAsksForPermission() throws Exception {
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        DrawActivity denied = openDraw();
        click(denied, R.id.fab_save_draw);
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        // The request code is checked by value because the same number is then passed back to
        // onRequestPermissionsResult.
        assertEquals(4000, request.requestCode);
        assertEquals(permission[0], request.requestedPermissions[0]);
        denied.onRequestPermissionsResult(4000, permission, new int[]{PackageManager.PERMISSION_DENIED});
        // Idling lets the denial's snackbar appear before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(denied.getString(R.string.permission_denided), TestSupport.snackbarText(denied));
        TestSupport.clickSnackbarAction(denied);
        // The snackbar action opens this app's details page in system settings, addressed by a
        // package: URI.
        Intent settings = shadowOf(denied).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:fun.dog.gf.bestbuy", settings.getDataString());
        // A denied save must store nothing.
        assertTrue(images().isEmpty());

        DrawActivity granted = openDraw();
        click(granted, R.id.fab_save_draw);
        // The shadow grant comes before the callback, so the application's permission state
        // matches the granted result the activity receives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        granted.onRequestPermissionsResult(4000, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSaved(granted);
    }
}
