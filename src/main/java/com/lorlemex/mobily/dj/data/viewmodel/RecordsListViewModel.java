/*
 * Mirrors the repository's record list into LiveData for a records list screen and forwards add,
 * remove and edit requests to the repository. The id of an added record is reported through an
 * optional callback.
 */
package com.lorlemex.mobily.dj.data.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import com.lorlemex.mobily.dj.data.AppRepository;
import com.lorlemex.mobily.dj.data.database.entity.Record;
import com.lorlemex.mobily.dj.ui.adapter.AddedCallback;

import java.util.List;

public class RecordsListViewModel extends ViewModel {
    private final MediatorLiveData<List<Record>> mObservableRecords;
    private final AppRepository mRepository;

    public RecordsListViewModel(AppRepository repository) {
        mRepository = repository;

        mObservableRecords = new MediatorLiveData<>();
        // Observers get null first and keep it until the repository's first list is relayed.
        // setValue must run on the main thread.
        mObservableRecords.setValue(null);
        LiveData<List<Record>> records = mRepository.getRecords();
        // Each repository update is re-posted, and posts made before the main thread runs keep
        // only the latest list.
        mObservableRecords.addSource(records,mObservableRecords::postValue);
    }

    public LiveData<List<Record>> getRecords() {
        return mObservableRecords;
    }

    public void addRecord(Record record, final AddedCallback addedCallback){
        mRepository.addRecord(record, new AddedCallback() {
            @Override
            public void onEntityAdded(long addedEntityId) {
                if (addedCallback != null)
                    addedCallback.onEntityAdded(addedEntityId);
            }
        });
    }

    public void removeRecord(Record record){
        mRepository.removeRecord(record);
    }

    public void editRecord(Record record){
        mRepository.editRecord(record);
    }
}
