/*
 * Lists the gallery images in a horizontal strip inside a dialog shown in the note editor's child
 * fragment manager. The activity-scoped GalleryViewModel feeds the strip through LiveData. A tap
 * marks the item in the adapter and passes its url to the editor, which is found as the parent
 * fragment.
 */
package com.lorlemex.mobily.dj.ui.fragment.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.data.InjectorUtils;
import com.lorlemex.mobily.dj.data.database.entity.Image;
import com.lorlemex.mobily.dj.data.viewmodel.GalleryViewModel;
import com.lorlemex.mobily.dj.ui.adapter.GalleryHorizontalListAdapters;
import com.lorlemex.mobily.dj.ui.fragment.EditNoteFragment;

import java.util.ArrayList;

/**
 * The gallery as a strip, shown over the note editor (its parent fragment); the tapped image
 * becomes the note's picture.
 */
public class PicturesDialog extends DialogFragment implements GalleryHorizontalListAdapters.OnImgClickListener {

    public static final String TAG = PicturesDialog.class.getSimpleName();

    /**
     * Filled only by the observer; a position reported by the adapter indexes this list.
     */
    private final ArrayList<Image> mImages = new ArrayList<>();
    private GalleryHorizontalListAdapters mAdapter;

    public static PicturesDialog newInstance() {
        return new PicturesDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_pictures, container, false);
        RecyclerView recyclerView = v.findViewById(R.id.pictures_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new GalleryHorizontalListAdapters(mImages, this);
        recyclerView.setAdapter(mAdapter);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the same activity-scoped view model as GalleryFragment, observed with the view's
        // lifecycle so the observer goes away with the dialog's view.
        ViewModelProviders.of(getActivity(),
                InjectorUtils.provideViewModelFactory(getActivity().getApplicationContext())).get(GalleryViewModel.class)
                .getImages().observe(getViewLifecycleOwner(), images -> {
                    if (images != null) {
                        // The list is cleared and refilled rather than replaced, since the adapter
                        // was constructed with this list object; notifyDataSetChanged then redraws
                        // every item.
                        mImages.clear();
                        mImages.addAll(images);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onImageClick(int position) {
        // The cast below holds only because MainActivity.onPicFabClick shows this dialog with the
        // editor's child fragment manager; shown anywhere else, the parent would not be an
        // EditNoteFragment.
        mAdapter.setSelectedItem(position);
        ((EditNoteFragment) getParentFragment()).setPicture(mImages.get(position).getUrl());
    }
}
