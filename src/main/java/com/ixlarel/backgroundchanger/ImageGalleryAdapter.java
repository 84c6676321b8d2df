package com.ixlarel.backgroundchanger;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * Grid adapter over the saved files' Uris (file Uris or bare paths). It keeps the list it is
 * given, so remove() changes the caller's list too. Each cell is a square thumbnail of the file,
 * loaded with Glide.
 */
public class ImageGalleryAdapter extends BaseAdapter {
    private Context ctx;
    private List<Uri> uriList;

    public ImageGalleryAdapter(Context ctx, List<Uri> uriList) {
        this.ctx = ctx;
        this.uriList = uriList;
    }

    @Override
    public int getCount() {
        return uriList.size();
    }

    @Override
    public Uri getItem(int position) {
        return uriList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void remove(Uri uri) {
        // Removes the first equal Uri; the caller has to notify the adapter for the grid to
        // change.
        uriList.remove(uri);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new CustomSquareImageView(ctx);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView = (ImageView) convertView;
        }
        // Glide cancels the earlier load of a recycled cell, so a late thumbnail never lands in
        // the wrong cell.
        Glide.with(ctx)
                .load(new File(uriList.get(position).getPath()))
                .dontAnimate()
                .centerCrop()
                .placeholder(R.drawable.img_placeholder)
                .error(R.drawable.no_image)
                .into(imageView);
        return imageView;
    }
}
