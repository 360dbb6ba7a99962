/*
 * Holds the one image view of a horizontal gallery cell in a public field, so the adapter loads
 * images into it directly.
 */
package com.lorlemex.mobily.dj.ui.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlemex.mobily.dj.R;

public class GalleryHorizontalImageViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;

    public GalleryHorizontalImageViewHolder(View view) {
        super(view);
        image = view.findViewById(R.id.iv);
    }
}
