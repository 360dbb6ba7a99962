/*
 * Shows a list of Image items in a grid whose cells alternate between a square and a circular
 * layout in pairs. The caller replaces the whole list through setImagesList and marks one position
 * with setSelection. Each of these changes triggers a full rebind, and every holder receives its
 * image together with the selected position. Clicks and delete requests go back out through
 * GridClickListener, which every holder receives when it is created.
 */
package com.lorlemex.mobily.dj.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.data.database.entity.Image;
import com.lorlemex.mobily.dj.ui.adapter.viewholder.GalleryImageViewHolder;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryImageViewHolder>{

    private static final int LAYOUT_CIRCLE = 1;
    private static final int LAYOUT_SQUARE = 0;
    /**
     * Selected position shared by all rows; -1 stands for no selection.
     */
    private int sSelected = -1;

    private ArrayList<Image> imageURLs = new ArrayList<>();
    private GridClickListener itemClickListener;

    public GalleryAdapter(GridClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    public GalleryImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case LAYOUT_SQUARE:
                return new GalleryImageViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_square, null),
                        itemClickListener
                );
            case LAYOUT_CIRCLE:
                return new GalleryImageViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_circle, null),
                        itemClickListener
                );
        }
        throw new IllegalStateException("Unknown view type");
    }

    @Override
    public void onBindViewHolder(GalleryImageViewHolder holder, int position) {
        holder.bindData(imageURLs.get(position), sSelected);
    }

    @Override
    public int getItemCount() {
        return imageURLs != null ? imageURLs.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Pairs of positions alternate shapes: 0 is square, 1 and 2 are circles, 3 and 4 are
        // square, 5 and 6 are circles.
        return ((position + 1) / 2) % 2 == 0 ? LAYOUT_SQUARE : LAYOUT_CIRCLE;
    }

    public void setImagesList(List<Image> imagesList) {
        imageURLs.clear();
        // Copies the given elements into the adapter's own list, so later changes to the caller's
        // list do not show until the next call.
        imageURLs.addAll(imagesList);
        notifyDataSetChanged();
    }

    public void setSelection(int position) {
        sSelected = position;
        notifyDataSetChanged();
    }

    public void removeSelection() {
        sSelected = -1;
    }

    public interface GridClickListener {
        void onImageItemClick(int position);
        void onImageItemLongClick(int position);
        void onImageDeleteClick(Image image);
    }
}
