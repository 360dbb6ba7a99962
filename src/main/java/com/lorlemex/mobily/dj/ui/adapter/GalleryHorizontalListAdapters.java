/*
 * Shows a horizontal strip of Image thumbnails loaded from their URLs with Glide, where only the
 * selected position appears in full color. The list passed to the constructor is kept by
 * reference, not copied. setSelectedItem stores the chosen position and rebinds every row. A tap
 * on an image reports its position through OnImgClickListener.
 */
package com.lorlemex.mobily.dj.ui.adapter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.data.database.entity.Image;
import com.lorlemex.mobily.dj.ui.adapter.viewholder.GalleryHorizontalImageViewHolder;

import java.util.ArrayList;

public class GalleryHorizontalListAdapters extends RecyclerView.Adapter<GalleryHorizontalImageViewHolder> {

    private OnImgClickListener imgClick;
    private ArrayList<Image> images;
    /**
     * -1 matches no position, so every thumbnail starts grayed out.
     */
    private int selectedItem = -1;

    public GalleryHorizontalListAdapters(ArrayList<Image> images, OnImgClickListener imgClick) {
        this.images = images;
        this.imgClick = imgClick;
    }

    @Override
    public GalleryHorizontalImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GalleryHorizontalImageViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_horizontal, null));
    }

    @Override
    public void onBindViewHolder(final GalleryHorizontalImageViewHolder holder, final int position) {
        Glide.with(holder.itemView.getContext()).load(images.get(position).getUrl()).into(holder.image);

        ColorMatrix matrix = new ColorMatrix();
        // Both branches set the filter and alpha, since a recycled holder keeps whatever the
        // previous row left on it. Unselected rows get zero saturation (grayscale) at half
        // opacity, and the selected row keeps its colors at full opacity.
        if (selectedItem != position) {

            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.image.setColorFilter(filter);
            holder.image.setAlpha(0.5f);
        } else {

            matrix.setSaturation(1);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.image.setColorFilter(filter);
            holder.image.setAlpha(1.0f);
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time.
                imgClick.onImageClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public interface OnImgClickListener {
        void onImageClick(int position);
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
        this.notifyDataSetChanged();
    }
}
