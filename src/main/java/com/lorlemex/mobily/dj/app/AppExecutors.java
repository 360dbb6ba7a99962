package com.lorlemex.mobily.dj.app;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One background executor for database writes, so they run in the order they were asked for.
 */
public class AppExecutors {

    private final Executor mDiskIO;

    public AppExecutors() {
        mDiskIO = Executors.newSingleThreadExecutor();
    }

    public Executor diskIO() {
        return mDiskIO;
    }
}
