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
 * Grid adapter over the videos' Uris, each parsed from a bare file path. Each cell is a square
 * thumbnail of the video, loaded with Glide.
 */
public class ImageVideoAdapter extends BaseAdapter {
    private Context ctx;
    private List<Uri> videoList;

    public ImageVideoAdapter(Context ctx, List<Uri> videoList) {
        this.ctx = ctx;
        this.videoList = videoList;
    }

    @Override
    public int getCount() {
        return videoList.size();
    }

    @Override
    public Uri getItem(int position) {
        return videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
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
        Glide.with(ctx)
                .load(new File(videoList.get(position).getPath()))
                .dontAnimate()
                .centerCrop()
                .placeholder(R.drawable.img_placeholder)
                .error(R.drawable.no_image)
                .into(imageView);
        return imageView;
    }
}
