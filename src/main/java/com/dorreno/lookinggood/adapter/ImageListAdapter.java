/*
 * Shows a list of image files as grid cells, loading each file into the cell's ImageView with
 * GlideApp. The file list is shared with the caller, so the adapter never edits it: the caller
 * removes a file from the list and then calls removeItem with the same position. The stored
 * Context inflates the cells, and its application context drives Glide so image loads are not tied
 * to a single view's lifecycle.
 */
package com.dorreno.lookinggood.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorreno.lookinggood.R;
import com.dorreno.lookinggood.base.GlideApp;

import java.io.File;
import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter
{
    static class ImageViewHolder extends RecyclerView.ViewHolder
    {
        public ImageViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * Same list object the caller holds, so the caller's changes show up here; a null list counts
     * as zero cells.
     */
    private List<File> files;
    private Context context;

    public ImageListAdapter(List<File> files, Context context)
    {
        this.files = files;
        this.context = context;
    }

    @Override
    public int getItemCount()
    {
        return files == null ? 0 : files.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createImageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because createImageViewHolder only builds ImageViewHolder instances.
        bindImageViewHolder((ImageViewHolder)holder, position);
    }

    public void bindImageViewHolder(ImageViewHolder holder, int position)
    {
        Uri url = Uri.fromFile(files.get(position));

        // Thumbnail without memory or disk caching
        GlideApp.with(context.getApplicationContext()).load(url)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .thumbnail(0.2f)
                .into((ImageView)holder.itemView);
    }

    /**
     * The list is shared with the caller, which has already removed the file from it.
     */
    public void removeItem(int position)
    {
        // Later positions move down by one, and the RecyclerView asks getItemCount again, which
        // must already be one smaller.
        notifyItemRemoved(position);
    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType)
    {
        // The root of image_grid_item must be an ImageView, since binding casts itemView to one.
        View v = LayoutInflater.from(context).inflate(R.layout.image_grid_item, parent, false);
        return new ImageViewHolder(v);
    }
}
