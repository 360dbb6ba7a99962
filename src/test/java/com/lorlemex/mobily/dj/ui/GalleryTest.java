/*
 * Robolectric tests of the gallery grid and of the picture chooser in the note editor. seedImages
 * writes one solid-colour PNG per entry of COLORS and inserts matching Image rows through
 * GalleryViewModel. The tests then open the screens and check what Glide loaded into each
 * ImageView by comparing its top-left pixel to the seeded colour with near. stored reads the
 * database directly to check deletions and a note's picture URL. tearDown resets TestSupport after
 * each test.
 */
package com.lorlemex.mobily.dj.ui;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.TestSupport;
import com.lorlemex.mobily.dj.data.InjectorUtils;
import com.lorlemex.mobily.dj.data.database.AppDatabase;
import com.lorlemex.mobily.dj.data.database.entity.Image;
import com.lorlemex.mobily.dj.data.viewmodel.GalleryViewModel;
import com.lorlemex.mobily.dj.ui.activity.MainActivity;
import com.lorlemex.mobily.dj.ui.fragment.ShowNoteFragment;
import com.lorlemex.mobily.dj.ui.views.CircleImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Index i is stored with date 1000 + i, so yellow is the newest image and is listed first.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Stores one small PNG a colour in the gallery, the last the newest. Robolectric's legacy canvas
     * paints nothing, so an image needs the aspect of the view showing it, or Glide's crop is blank.
     */
    private static List<String> seedImages(int width) throws Exception {
        List<Image> images = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < COLORS.length; i++) {
            // seedImages(8) makes 8x8 squares for the grid cells, and seedImages(16) makes 16x8
            // images for the chooser strip.
            Bitmap bitmap = Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect and the file keeps the
                // exact colour.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            urls.add(file.getAbsolutePath());
            images.add(new Image(file.getAbsolutePath(), "day", 1000 + i));
        }
        // All four rows are inserted in one addImages call.
        InjectorUtils.provideViewModelFactory(RuntimeEnvironment.getApplication())
                .create(GalleryViewModel.class).addImages(images);
        return urls;
    }

    /** The first column of the query's rows, read off the main thread as Room demands. */
    private static List<String> stored(String query) throws Exception {
        // Values come back in the query's row order, so an ORDER BY in the query fixes the list
        // order.
        return TestSupport.onDisk(() -> {
            List<String> values = new ArrayList<>();
            try (Cursor c = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).query(query, null)) {
                while (c.moveToNext()) {
                    values.add(c.getString(0));
                }
            }
            return values;
        });
    }

    private static View cell(RecyclerView list, int position, int id) {
        // A holder exists only for a laid-out position, which is why callers first wait on
        // NotesListTest.laidOut.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Glide loads the file of that colour into the view (its cache may re-encode it as JPEG). */
    private static void assertShows(int color, View view) {
        ImageView image = (ImageView) view;
        // This polls until Glide has replaced the drawable with a bitmap whose first pixel is
        // close to the expected colour.
        TestSupport.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && near(color, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0)));
    }

    private static boolean near(int color, int shown) {
        // The shifts 0, 8, 16 and 24 select blue, green, red and alpha. Masking with 255 undoes
        // the sign extension of >>. For example, 0xFFFF0000 against 0xFFFA0302 differs by 5, 3 and
        // 2, which passes. A difference over 8 in any channel fails, and this margin absorbs JPEG
        // re-encoding.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((shown >> shift & 255) - (color >> shift & 255)) > 8) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void galleryShowsNewestFirstDeletesOnLongClickAndShowsFullSize() throws Exception {
        List<String> urls = seedImages(8);
        MainActivity activity = NotesListTest.launch();
        View root = activity.getWindow().getDecorView();
        activity.findViewById(R.id.iv_picture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = NotesListTest.laidOut(root, R.id.gallery_rv, 4);
        for (int i = 0; i < 4; i++) {
            // Newest first, so position i holds COLORS[3 - i].
            assertShows(COLORS[3 - i], cell(grid, i, R.id.imageView));
            // square, round, round, square, as the adapter alternates them
            assertEquals(i == 1 || i == 2, cell(grid, i, R.id.imageView) instanceof CircleImageView);
        }

        cell(grid, 1, R.id.root_iv_item).performLongClick();
        // The long click rebinds the cells, so the grid is looked up again before the delete icons
        // are checked.
        grid = NotesListTest.laidOut(root, R.id.gallery_rv, 4);
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, cell(grid, i, R.id.iv_delete_pic).getVisibility());
        }
        // Position 1 holds blue, urls.get(2). Deleting it leaves yellow, green and red in date
        // order.
        cell(grid, 1, R.id.iv_delete_pic).performClick();
        grid = NotesListTest.laidOut(root, R.id.gallery_rv, 3);
        assertEquals(Arrays.asList(urls.get(3), urls.get(1), urls.get(0)),
                stored("SELECT url FROM images ORDER BY date DESC"));
        int[] left = {COLORS[3], COLORS[1], COLORS[0]};
        for (int i = 0; i < 3; i++) {
            assertShows(left[i], cell(grid, i, R.id.imageView));
            // After a deletion, no cell keeps its delete icon visible.
            assertEquals(View.GONE, cell(grid, i, R.id.iv_delete_pic).getVisibility());
        }

        // Position 2 is now red, the oldest image. Clicking it opens a full-screen dialog whose
        // only content view shows that image.
        cell(grid, 2, R.id.root_iv_item).performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        assertTrue((full.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertShows(COLORS[0], ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void pictureChosenInEditorIsSavedWithNoteAndShown() throws Exception {
        List<String> urls = seedImages(16);
        MainActivity activity = NotesListTest.launch();
        // Idling two seconds lets the list's FAB accept taps, since it ignores them during the
        // first second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.fab_pic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View chooser = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Position 2 in the newest-first strip is green, which the editor header then shows.
        cell(NotesListTest.laidOut(chooser, R.id.pictures_rv, 4), 2, R.id.iv).performClick();
        RecyclerView strip = NotesListTest.laidOut(chooser, R.id.pictures_rv, 4);
        for (int i = 0; i < 4; i++) {
            ImageView image = (ImageView) cell(strip, i, R.id.iv);
            ColorMatrix matrix = new ColorMatrix();
            ((ColorMatrixColorFilter) image.getColorFilter()).getColorMatrix(matrix);
            // Only the chosen cell has the identity colour matrix (a new ColorMatrix) and full
            // alpha. The others are filtered and drawn at half alpha.
            assertEquals(i == 2, Arrays.equals(new ColorMatrix().getArray(), matrix.getArray()));
            assertEquals(i == 2 ? 1f : 0.5f, image.getAlpha(), 0);
        }
        assertShows(COLORS[1], activity.findViewById(R.id.tb_play));
        // Back closes the chooser, but the chosen picture stays in the editor.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((EditText) activity.findViewById(R.id.et_record_name)).setText("with picture");
        TestSupport.speedDial(activity, R.id.fab_save);
        RecyclerView list = NotesListTest.listOf(activity, 1);
        // The note's imageUrl column holds the green file's path.
        assertEquals(Arrays.asList(urls.get(1)), stored("SELECT imageUrl FROM notes"));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_foreground).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the saved note shows ShowNoteFragment, whose header loads the same picture from
        // the stored URL.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ShowNoteFragment);
        assertShows(COLORS[1], activity.findViewById(R.id.tb_play));
    }
}
