/*
 * Binds a list of photofilters ThumbnailItem entries to picker rows inflated from item_filter,
 * each showing the item's bitmap and filter name. The adapter keeps the caller's list reference
 * rather than a copy, so the caller fills or changes that list and then calls refresh to redraw.
 * The row count always equals the list's current size.
 */
package com.ixvaro.alphagradle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvaro.garden.R;
import com.zomato.photofilters.utils.ThumbnailItem;

import java.util.List;

/**
 * Filter thumbnails for the filter picker, each with its filter's name.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterItem> {
    private final List<ThumbnailItem> thumbnails;

    public FilterAdapter(List<ThumbnailItem> thumbnails) {
        this.thumbnails = thumbnails;
    }

    /**
     * Redraws the picker after the list has been refilled.
     */
    public void refresh() {
        // notifyDataSetChanged rebinds every visible row, because the adapter cannot tell which
        // entries of the shared list changed.
        notifyDataSetChanged();
    }

    @Override
    public FilterItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach false lets the XML layout params apply while RecyclerView
        // adds the view itself.
        return new FilterItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterItem holder, int position) {
        ThumbnailItem item = thumbnails.get(position);
        holder.image.setImageBitmap(item.image);
        holder.name.setText(item.filterName);
    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }

    /**
     * The holder looks up the image and name views once, so each bind only sets their content.
     */
    public static class FilterItem extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        FilterItem(View view) {
            super(view);
            image = view.findViewById(R.id.filter_image);
            name = view.findViewById(R.id.filter_name);
        }
    }
}
