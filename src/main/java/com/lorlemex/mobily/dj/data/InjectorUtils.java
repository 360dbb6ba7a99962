/*
 * Builds, on each call, a new view model factory around the repository that
 * AppRepository.getInstance returns for the shared database, a new single-thread write executor
 * and a preferences helper; the activity and fragments hand this factory to ViewModelProviders.
 */
package com.lorlemex.mobily.dj.data;

import android.content.Context;

import com.lorlemex.mobily.dj.app.AppExecutors;
import com.lorlemex.mobily.dj.data.database.AppDatabase;
import com.lorlemex.mobily.dj.data.viewmodel.ViewModelFactory;
import com.lorlemex.mobily.dj.util.helpers.SharedHelper;

/**
 * Builds the view model factory over the one repository.
 */
public class InjectorUtils {

    public static ViewModelFactory provideViewModelFactory(Context context) {
        AppRepository repository = AppRepository.getInstance(
                AppDatabase.getInstance(context),
                new AppExecutors(),
                new SharedHelper(context));
        return new ViewModelFactory(repository);
    }
}
