/*
 * Gives a single-note screen a LiveData for one note by id and forwards add and edit requests to
 * the repository. The add path reports the new row id through an optional callback.
 */
package com.lorlemex.mobily.dj.data.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.lorlemex.mobily.dj.data.AppRepository;
import com.lorlemex.mobily.dj.data.database.entity.Note;
import com.lorlemex.mobily.dj.ui.adapter.AddedCallback;

public class NoteViewModel extends ViewModel {
    private final AppRepository mRepository;

    public NoteViewModel(AppRepository repository) {
        mRepository = repository;
    }

    public LiveData<Note> getNote(int noteId) {
        return mRepository.getNote(noteId);
    }

    /**
     * addedCallback may be null, in which case the id from the repository is dropped.
     */
    public void addNote(final Note note, final AddedCallback addedCallback) {
        mRepository.addNote(note, new AddedCallback() {
            @Override
            public void onEntityAdded(long addedEntityId) {
                if (addedCallback != null)
                    addedCallback.onEntityAdded(addedEntityId);
            }
        });
    }

    public void editNote(Note note){
        mRepository.editNote(note);
    }

}
