package com.ixlarel.backgroundchanger;

import android.content.Context;
import android.net.Uri;

import java.util.List;

/**
 * Grid adapter over the videos' Uris, each parsed from a bare file path; getItem returns the Uri
 * and each cell is ImageGalleryAdapter's square Glide thumbnail.
 */
public class ImageVideoAdapter extends ImageGalleryAdapter {

    public ImageVideoAdapter(Context ctx, List<Uri> videoList) {
        super(ctx, videoList);
    }
}
