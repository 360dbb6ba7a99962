/*
 * Grid cell for a gallery Image. bindData loads the picture's URL with Glide behind a spinning
 * placeholder and decides whether the delete icon shows. A tap or long press on the cell reports
 * the adapter position to GalleryAdapter.GridClickListener. A tap on the delete icon hides the
 * icon and reports the bound Image object. The image field is filled only by bindData, so a delete
 * tap before any bind reports null.
 */
package com.lorlemex.mobily.dj.ui.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.app.App;
import com.lorlemex.mobily.dj.data.database.entity.Image;
import com.lorlemex.mobily.dj.ui.adapter.GalleryAdapter;

public class GalleryImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private GalleryAdapter.GridClickListener itemClickListener;
    private ImageView imageIv;
    private ConstraintLayout rootIv;
    private ImageView deleteIv;
    private Image image;

    /**
     * The holder itself is the listener for all three registrations; onClick and onLongClick tell
     * the views apart by their id.
     */
    public GalleryImageViewHolder(@NonNull View itemView, GalleryAdapter.GridClickListener clickListener) {
        super(itemView);
        itemClickListener = clickListener;
        rootIv = itemView.findViewById(R.id.root_iv_item);
        imageIv = itemView.findViewById(R.id.imageView);
        deleteIv = itemView.findViewById(R.id.iv_delete_pic);
        rootIv.setOnClickListener(this);
        rootIv.setOnLongClickListener(this);
        deleteIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.root_iv_item:
                if (itemClickListener != null) {
                    itemClickListener.onImageItemClick(getAdapterPosition());
                }
                break;
            case R.id.iv_delete_pic:
                // The icon is hidden before the listener is checked, so it disappears even when no
                // listener was given.
                if (deleteIv.getVisibility() == View.VISIBLE) {
                    deleteIv.setVisibility(View.GONE);
                }
                if (itemClickListener != null) {
                    itemClickListener.onImageDeleteClick(image);
                }
                break;
        }
    }

    /**
     * selectedIndex is compared with this holder's adapter position. For the matching row, each
     * bind flips the icon, so binding that row twice shows the icon and then hides it. Every other
     * row hides the icon.
     */
    public void bindData(Image image, int selectedIndex) {
        this.image = image;
        // The placeholder spinner is built from the application context and started on every bind,
        // so it animates while Glide loads.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(App.getInstance());
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.start();
        RequestOptions reqOpt = new RequestOptions().placeholder(circularProgressDrawable);

        Glide.with(itemView.getContext()).
                load(image.getUrl()).
                apply(reqOpt).
                into(imageIv);

        if (selectedIndex == getAdapterPosition()) {
            if (deleteIv.getVisibility() == View.VISIBLE) {
                deleteIv.setVisibility(View.GONE);
            } else {
                deleteIv.setVisibility(View.VISIBLE);
            }
        } else {
            deleteIv.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.root_iv_item:
                if (itemClickListener != null) {
                    itemClickListener.onImageItemLongClick(getAdapterPosition());
                }
                break;
        }
        // Always returns true, which consumes the long press so no tap follows it, even for an id
        // the switch does not handle.
        return true;
    }
}
