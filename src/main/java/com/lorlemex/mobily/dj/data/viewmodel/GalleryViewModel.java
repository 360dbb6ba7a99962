/*
 * Mirrors the repository's image list into LiveData for observers and forwards add, remove, edit
 * and bulk-add calls to the repository, passing the new image id from an add to an optional
 * callback.
 */
package com.lorlemex.mobily.dj.data.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import com.lorlemex.mobily.dj.data.AppRepository;
import com.lorlemex.mobily.dj.data.database.entity.Image;
import com.lorlemex.mobily.dj.ui.adapter.AddedCallback;

import java.util.List;

public class GalleryViewModel extends ViewModel {
    private final MediatorLiveData<List<Image>> mObservableImages;
    private final AppRepository mRepository;

    public GalleryViewModel(AppRepository repository) {
        mRepository = repository;
        mObservableImages = new MediatorLiveData<>();
        // Observers see null until the repository's first list arrives, so they must treat null as
        // not yet loaded.
        mObservableImages.setValue(null);
        LiveData<List<Image>> images = mRepository.getImages();
        // postValue relays each new list, and the mediator only listens to the repository while it
        // has active observers itself.
        mObservableImages.addSource(images,mObservableImages::postValue);
    }

    public LiveData<List<Image>> getImages() {
        return mObservableImages;
    }

    /**
     * A null callback is allowed, and the wrapper then drops the new id.
     */
    public void addImage(final Image image, final AddedCallback addedCallback) {
        mRepository.addImage(image, new AddedCallback() {
            @Override
            public void onEntityAdded(long addedEntityId) {
                if (addedCallback != null)
                    addedCallback.onEntityAdded(addedEntityId);
            }
        });
    }

    public void removeImage(Image image) {
        mRepository.removeImage(image);
    }

    public void editImage(Image image) {
        mRepository.editImage(image);
    }

    public void addImages(List<Image> images) {
        mRepository.addImages(images);
    }
}
