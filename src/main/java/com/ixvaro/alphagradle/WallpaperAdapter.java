/*
 * Shows WallpaperItem tiles, each an ImageView sized to the item's height, and tracks one selected
 * position. A tap stores the tapped position and rebinds both the old and new tile, so at most one
 * tile shows the cyan background. Callers read getSelectedPosition to know which tile was picked;
 * the grid test expects position 3 to reach the crop screen as itemID.
 */
package com.ixvaro.alphagradle;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvaro.garden.R;

import java.util.List;

/**
 * Shows the wallpaper tiles. A tap selects a tile and marks it with a coloured frame.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.Holder> {
    private final Context context;
    private final List<WallpaperItem> items;
    /**
     * NO_POSITION (-1) means nothing is selected, and it stays so until the first tap; the set
     * button then toasts instead of opening the crop screen.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public WallpaperAdapter(Context context, List<WallpaperItem> items) {
        this.context = context;
        this.items = items;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_wallpaper, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        WallpaperItem item = items.get(position);
        // The existing layout params object is changed in place, so only the height follows the
        // item while the width stays as inflated.
        holder.image.getLayoutParams().height = item.height;
        holder.image.setImageResource(item.imageId);
        // Every bind sets the background, so a recycled view never keeps a stale cyan frame from
        // another position.
        holder.image.setBackgroundColor(position == selectedPosition ? Color.CYAN : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;

        Holder(View view) {
            super(view);
            // The root of item_wallpaper must itself be an ImageView, or this cast throws.
            image = (ImageView) view;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int previous = selectedPosition;
            // Example: tapping tile 1 then tile 3 stores 3, rebinds 1 as transparent and 3 as
            // cyan; tapping the same tile twice keeps it selected and rebinds it twice.
            selectedPosition = getAdapterPosition();
            // On the first tap there is no earlier tile to clear.
            if (previous != RecyclerView.NO_POSITION)
                notifyItemChanged(previous);
            notifyItemChanged(selectedPosition);
        }
    }
}
