/*
 * Builds each of the four view models with the one repository passed to the constructor, so every
 * model it creates shares that repository.
 */
package com.lorlemex.mobily.dj.data.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.lorlemex.mobily.dj.data.AppRepository;

public class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final AppRepository mRepository;

    public ViewModelFactory(AppRepository repository) {
        mRepository = repository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom is true for the class itself and for its supertypes, so branch order
        // matters. Asking for ViewModel.class matches this first branch and returns a
        // NotesListViewModel.
        if (modelClass.isAssignableFrom(NotesListViewModel.class)) {
            //noinspection unchecked
            return (T) new NotesListViewModel(mRepository);
        }
        else if (modelClass.isAssignableFrom(NoteViewModel.class)) {
                //noinspection unchecked
                return (T) new NoteViewModel(mRepository);
        }
        else if (modelClass.isAssignableFrom(RecordsListViewModel.class)) {
                //noinspection unchecked
                return (T) new RecordsListViewModel(mRepository);
        }
        else if (modelClass.isAssignableFrom(GalleryViewModel.class)) {
            //noinspection unchecked
            return (T) new GalleryViewModel(mRepository);
        }
        // Reached for any class that none of the four branches accept.
        throw new IllegalArgumentException(modelClass.getName() + " ViewModel is not supported.");
    }
}
