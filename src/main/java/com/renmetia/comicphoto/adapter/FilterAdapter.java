/*
 * Binds a list of ItemFilter entries into rows that show an asset thumbnail and a name, with at
 * most one row highlighted. pos holds the highlighted index, or -1 for none. A tap on either the
 * image or the name moves the highlight by refreshing the old and new rows, and reports the tapped
 * position through OnItemFilterClickListener, set with setOnItemFilterClick. setPosChange clears
 * the highlight.
 */
package com.renmetia.comicphoto.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renmetia.comicphoto.App;
import com.renmetia.comicphoto.R;
import com.renmetia.comicphoto.model.ItemFilter;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<ItemFilter> filters;
    /**
     * -1 matches no adapter position, so no row starts highlighted.
     */
    private int pos = -1;
    private OnItemFilterClickListener onItemFilterClickListener;

    public FilterAdapter(ArrayList<ItemFilter> filters) {
        this.filters = filters;
        inflater = LayoutInflater.from(App.getContext());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_filter, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * The thumbnail is read from assets as RenmeTia/c<image>.png, e.g. image 3 loads
     * RenmeTia/c3.png.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Glide.with(App.getContext()).load("file:///android_asset/" + "RenmeTia/" + "c" + filters.get(position).getImage() + ".png").into(holder.ivFilter);

        // Both branches reset the background and the text color, since a recycled holder may still
        // carry the look of a previously highlighted row.
        if (position != pos) {
            holder.ivFilter.setBackgroundResource(0);
            holder.tvFilter.setTextColor(Color.parseColor("#9e9e9e"));
        } else {
            holder.ivFilter.setBackgroundResource(R.drawable.bg_item);
            holder.tvFilter.setTextColor(Color.parseColor("#ffffff"));
        }
        holder.tvFilter.setSelected(true);
        holder.tvFilter.setText(filters.get(position).getName());
        // The listener captures the position from this bind, so a tap reports the index the row
        // had when it was last bound.
        holder.ivFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemFilterClickListener.OnFilterClick(position);
                // Refreshes the previously highlighted row first so it redraws plain, then the new
                // one so it redraws highlighted. The image tap reports to the listener before
                // moving the highlight, while the name tap below reports after.
                notifyItemChanged(pos);
                pos = position;
                notifyItemChanged(pos);
            }
        });
        holder.tvFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemChanged(pos);
                pos = position;
                notifyItemChanged(pos);
                onItemFilterClickListener.OnFilterClick(position);
            }
        });
    }

    /**
     * Sets pos to -1 but refreshes only the row at the given index, so the caller must pass the
     * currently highlighted index for that row to redraw plain.
     */
    public void setPosChange(int pos) {
        this.pos = -1;
        notifyItemChanged(pos);

    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivFilter;
        TextView tvFilter;

        public MyViewHolder(View view) {
            super(view);
            ivFilter = view.findViewById(R.id.iv_filter);
            tvFilter = view.findViewById(R.id.tv_filter);
        }
    }

    public void setOnItemFilterClick(OnItemFilterClickListener onItemFilterClick) {
        this.onItemFilterClickListener = onItemFilterClick;
    }

    public interface OnItemFilterClickListener {
        void OnFilterClick(int position);
    }
}
