package com.lorlemex.mobily.dj;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.leinardi.android.speeddial.FabWithLabelView;
import com.leinardi.android.speeddial.SpeedDialView;
import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.data.AppRepository;
import com.lorlemex.mobily.dj.data.InjectorUtils;
import com.lorlemex.mobily.dj.data.database.AppDatabase;
import com.lorlemex.mobily.dj.data.database.entity.Note;
import com.lorlemex.mobily.dj.data.viewmodel.NotesListViewModel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/**
 * Shared test helpers: dropping the process-wide database and repository (they outlive a test in
 * Robolectric's sandbox), and waiting for background work while the main looper is idled.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void reset() throws Exception {
        Field db = AppDatabase.class.getDeclaredField("sInstance");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((AppDatabase) db.get(null)).close();
        }
        db.set(null, null);
        Field repository = AppRepository.class.getDeclaredField("sInstance");
        repository.setAccessible(true);
        repository.set(null, null);
    }

    /** Noon of that day in the default time zone; month from 0. */
    public static long day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, 12, 0);
        return c.getTimeInMillis();
    }

    public static Note note(String title, String text, long date) {
        Note n = new Note();
        n.setTitle(title);
        n.setText(text);
        n.setDate(date);
        return n;
    }

    /** Stores the note through the app's view model and waits for its id, which it sets. */
    public static long addNote(Note note) {
        AtomicLong id = new AtomicLong();
        InjectorUtils.provideViewModelFactory(RuntimeEnvironment.getApplication())
                .create(NotesListViewModel.class).addNote(note, id::set);
        waitFor(() -> id.get() > 0);
        note.setId((int) id.get());
        return id.get();
    }

    /** Idles the main looper until the condition holds; background threads run meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs a synchronous query off the main thread, as Room demands. */
    public static <T> T onDisk(Callable<T> query) throws Exception {
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    /** Opens the editor's speed dial if needed and clicks the action item with that id. */
    public static void speedDial(Activity activity, int item) {
        SpeedDialView dial = activity.findViewById(R.id.speedDial);
        if (!dial.isOpen()) {
            dial.getMainFab().performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        ((FabWithLabelView) dial.findViewById(item)).getFab().performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Hands a left swipe of the row at the position to the list's attached ItemTouchHelper callback. */
    public static void swipeLeft(RecyclerView list, int position) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
                return;
            }
        }
        throw new AssertionError("no ItemTouchHelper attached");
    }

    /** The text of the snackbar shown in the activity, or null. */
    public static String snackbarText(Activity activity) {
        TextView text = activity.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    public static void clickSnackbarAction(Activity activity) {
        View action = activity.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_action);
        action.performClick();
    }
}
