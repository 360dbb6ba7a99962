package com.lorlemex.mobily.dj;

import com.lorlemex.mobily.dj.data.AppRepository;
import com.lorlemex.mobily.dj.data.database.AppDatabase;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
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
}
