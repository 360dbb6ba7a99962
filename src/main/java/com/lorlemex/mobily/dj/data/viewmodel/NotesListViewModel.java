/*
 * Serves the notes list screen through paged LiveData. The full list is built once in the
 * constructor from the repository's note data source, and each search builds its own paged list
 * from a search source. Both use one paging config, and each kind of load runs on its own
 * executor, which onCleared shuts down. Add, edit and remove calls go straight to the repository,
 * and a LiveData for a header note is read from it directly.
 */
package com.lorlemex.mobily.dj.data.viewmodel;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.lorlemex.mobily.dj.data.AppRepository;
import com.lorlemex.mobily.dj.data.database.entity.Note;
import com.lorlemex.mobily.dj.ui.adapter.AddedCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotesListViewModel extends ViewModel {
    private final AppRepository mRepository;
    private LiveData<PagedList<Note>> pagedListLiveData;
    private LiveData<PagedList<Note>> pagedListLiveDataSearch;
    /**
     * Shared by the full list and every search, so changing it changes how all of them page.
     */
    private PagedList.Config config;
    private final ExecutorService mListExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService mSearchExecutor = Executors.newSingleThreadExecutor();

    public NotesListViewModel(AppRepository repository) {
        mRepository = repository;

        // Pages hold 5 notes with a prefetch distance of 5: when the shown position comes within 5
        // items of the loaded edge, the next 5 are requested. The initial load size is not set, so
        // it defaults to three pages, or 15 notes. With placeholders on and a source that can
        // count, unloaded rows show up as null items, so the adapter must handle null.
        config = new PagedList.Config.Builder()
                .setPageSize(5)
                .setEnablePlaceholders(true)
                .setPrefetchDistance(5)
                .build();

        // The config has to be built before these calls, since both builders take it.
        initPaging();
        initSearch();
    }

    private void initSearch() {
        // Same setup as the full list, but it uses the search source for an empty word and runs on
        // the search executor.
        pagedListLiveDataSearch = new LivePagedListBuilder<>(
                mRepository.searchNotes(""), config)
                .setBoundaryCallback(new PagedList.BoundaryCallback<Note>() {
                    @Override
                    public void onZeroItemsLoaded() {
                        Log.d("PaginationSource", "onZeroItemsLoaded");
                        super.onZeroItemsLoaded();
                    }

                    @Override
                    public void onItemAtFrontLoaded(@NonNull Note itemAtFront) {
                        Log.d("PaginationSource", "onItemAtFrontLoaded " + itemAtFront);
                        super.onItemAtFrontLoaded(itemAtFront);
                    }

                    @Override
                    public void onItemAtEndLoaded(@NonNull Note itemAtEnd) {
                        Log.d("PaginationSource", "onItemAtEndLoaded " + itemAtEnd);
                        super.onItemAtEndLoaded(itemAtEnd);
                    }
                })
                .setFetchExecutor(mSearchExecutor)
                .build();
    }

    private void initPaging() {
        // The boundary callbacks only log and keep the default behaviour. onZeroItemsLoaded fires
        // when the first load is empty, and onItemAtEndLoaded fires once the source has no more
        // items. The list and the searches each have a single-thread executor, so their page loads
        // run in order and off the main thread.
        pagedListLiveData = new LivePagedListBuilder<>(
                mRepository.getAllNotesDS(), config)
                .setBoundaryCallback(new PagedList.BoundaryCallback<Note>() {
                    @Override
                    public void onZeroItemsLoaded() {
                        Log.d("PaginationSource", "onZeroItemsLoaded");
                        super.onZeroItemsLoaded();
                    }

                    @Override
                    public void onItemAtFrontLoaded(@NonNull Note itemAtFront) {
                        Log.d("PaginationSource", "onItemAtFrontLoaded " + itemAtFront);
                        super.onItemAtFrontLoaded(itemAtFront);
                    }

                    @Override
                    public void onItemAtEndLoaded(@NonNull Note itemAtEnd) {
                        Log.d("PaginationSource", "onItemAtEndLoaded " + itemAtEnd);
                        super.onItemAtEndLoaded(itemAtEnd);
                    }
                })
                .setFetchExecutor(mListExecutor)
                .build();
    }

    /**
     * Each call returns a new LiveData on the shared search executor. Callers should observe the
     * latest one and stop observing earlier ones.
     */
    public LiveData<PagedList<Note>> searchNotes(String searchWord) {
        // A new search's loads queue on the same single thread behind any loads that earlier
        // searches still have pending. An abandoned search can therefore delay the next one until
        // its queued loads finish.
        return new LivePagedListBuilder<>(
                mRepository.searchNotes(searchWord), config)
                .setBoundaryCallback(new PagedList.BoundaryCallback<Note>() {
                    @Override
                    public void onZeroItemsLoaded() {
                        Log.d("PaginationSource", "onZeroItemsLoaded");
                        super.onZeroItemsLoaded();
                    }

                    @Override
                    public void onItemAtFrontLoaded(@NonNull Note itemAtFront) {
                        Log.d("PaginationSource", "onItemAtFrontLoaded " + itemAtFront);
                        super.onItemAtFrontLoaded(itemAtFront);
                    }

                    @Override
                    public void onItemAtEndLoaded(@NonNull Note itemAtEnd) {
                        Log.d("PaginationSource", "onItemAtEndLoaded " + itemAtEnd);
                        super.onItemAtEndLoaded(itemAtEnd);
                    }
                })
                .setFetchExecutor(mSearchExecutor)
                .build();
    }

    @Override
    protected void onCleared() {
        // shutdown lets queued page loads finish but refuses new ones, so a paged list still
        // observed after clearing would have its next load rejected.
        mListExecutor.shutdown();
        mSearchExecutor.shutdown();
    }

    /**
     * Every call returns the same LiveData built in the constructor, so all observers share one
     * paged list.
     */
    public LiveData<PagedList<Note>> getAllNotes() {
        return this.pagedListLiveData;
    }

    /**
     * addedCallback may be null, and the wrapper forwards the new id only when it is not.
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

    public void removeNote(Note note) {
        mRepository.removeNote(note);
    }

    /**
     * Removes by id without needing the loaded entity.
     */
    public void removeNote(int noteId) {
        mRepository.removeNote(noteId);
    }

    public void editNote(Note note) {
        mRepository.editNote(note);
    }

    public LiveData<Note> getHeaderNote() {
        return mRepository.getHeaderNote();
    }
}
