/*
 * Shows the stored images in a three-column grid and keeps it in step with the gallery view
 * model's LiveData. The observer copies each new list into mImages and into the adapter, so the
 * positions in the adapter's callbacks index the same list. A tap opens the picture in a
 * full-screen dialog, a long click marks a cell, and the delete callback removes the image through
 * the view model; the shorter list then comes back through the observer.
 */
package com.lorlemex.mobily.dj.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.data.InjectorUtils;
import com.lorlemex.mobily.dj.data.database.entity.Image;
import com.lorlemex.mobily.dj.data.viewmodel.GalleryViewModel;
import com.lorlemex.mobily.dj.ui.adapter.GalleryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved drawings in a grid: a long click marks a cell for deletion, a tap shows the image full
 * size.
 */
public class GalleryFragment extends BaseFragment implements GalleryAdapter.GridClickListener {

    public static final String TAG = GalleryFragment.class.getSimpleName();

    private GalleryViewModel mViewModel;
    private GalleryAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * The list last delivered by LiveData; click positions are looked up here.
     */
    private List<Image> mImages = new ArrayList<>();

    public static GalleryFragment newInstance() {
        return new GalleryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gallery, container, false);
        mRecyclerView = v.findViewById(R.id.gallery_rv);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mAdapter = new GalleryAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so the grid and PicturesDialog share one GalleryViewModel. The
        // view's lifecycle owner removes the observer when the view is destroyed, and a new
        // observer is added with the next view.
        mViewModel = ViewModelProviders.of(getActivity(),
                InjectorUtils.provideViewModelFactory(getActivity().getApplicationContext())).get(GalleryViewModel.class);
        mViewModel.getImages().observe(getViewLifecycleOwner(), images -> {
            if (images != null) {
                mImages = images;
                mAdapter.setImagesList(images);
            }
        });
    }

    @Override
    public void onImageItemClick(int position) {
        ImageView imageView = new ImageView(getActivity());
        // Glide loads the url into the view asynchronously; the dialog uses the platform's
        // full-screen black theme and closes when the picture is tapped.
        Glide.with(this).load(mImages.get(position).getUrl()).into(imageView);
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(imageView);
        imageView.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void onImageItemLongClick(int position) {
        mAdapter.setSelection(position);
    }

    @Override
    public void onImageDeleteClick(Image image) {
        mViewModel.removeImage(image);
        // Clears the mark at once; the cell itself disappears when the observer receives the list
        // without that image.
        mAdapter.removeSelection();
    }
}
