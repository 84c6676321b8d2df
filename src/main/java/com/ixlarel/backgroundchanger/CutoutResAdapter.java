/*
 * RecyclerView adapter that shows one Glide-loaded thumbnail per URI in the list. Each cell's
 * click handler reports the item's position plus one, together with its URI, to the listener set
 * through setListner.
 */
package com.ixlarel.backgroundchanger;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class CutoutResAdapter extends RecyclerView.Adapter<CutoutResAdapter.ViewHolder> {

    private OnItemClickListener listener;
    public Context ctx;
    /**
     * The list is kept by reference, so any change to it needs the adapter's notify methods to
     * refresh the views.
     */
    private List<Uri> uriList;
    public CutoutResAdapter(Context ctx,List<Uri> uriList) {
        this.ctx = ctx;
        this.uriList = uriList;

    }

    /**
     * A listener must be set before any cell is clicked; otherwise the click handler throws
     * NullPointerException.
     */
    public void setListner(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.imageView1);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reported position is 1-based while the URI lookup uses the 0-based one.
                    // For example, the third cell reports 3 with uriList.get(2).
                    listener.onImageClick(getLayoutPosition() + 1, uriList.get(getLayoutPosition()));
                }
            });
        }
    }

    public interface OnItemClickListener {
        public void onImageClick(int position, Uri img);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater mInflater = LayoutInflater.from(viewGroup.getContext());
        View mainGroup = mInflater.inflate(R.layout.effect_list_item, viewGroup, false);
        CutoutResAdapter.ViewHolder viewHolder = new CutoutResAdapter.ViewHolder(mainGroup);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CutoutResAdapter.ViewHolder holder, int position) {

        // Glide first shows a preview at a tenth of full size, with a placeholder while loading
        // and the no_image drawable if loading fails.
        Glide.with(ctx)
                .load(uriList.get(position).toString())
                .thumbnail(0.1f)
                .dontAnimate()
                .centerCrop()
                .placeholder(R.drawable.img_placeholder)
                .error(R.drawable.no_image)
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return uriList.size();
    }
}
