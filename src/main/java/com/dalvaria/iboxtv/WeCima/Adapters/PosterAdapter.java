/*
 * Binds each CarouselItem to a content_item row, showing the caption as the title, loading the
 * image with Glide and starting CimaWatchActivity on a tap. The item's headers map carries the
 * link and the numeric id. The type extra comes from category words in the caption.
 */
package com.dalvaria.iboxtv.WeCima.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvaria.iboxtv.R;
import com.dalvaria.iboxtv.WeCima.CimaWatchActivity;

import java.util.List;

import org.imaginativeworld.whynotimagecarousel.model.CarouselItem;

/**
 * Poster grid over a list that its screen fills. A tap opens the title's details.
 */
public class PosterAdapter extends RecyclerView.Adapter<PosterAdapter.ViewHolder> {

    /**
     * The screen's own list is kept by reference, so changes the screen makes show up once it
     * notifies the adapter.
     */
    private final List<CarouselItem> items;

    public PosterAdapter(List<CarouselItem> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CarouselItem item = items.get(position);
        Context context = holder.itemView.getContext();
        holder.title.setText(item.getCaption());
        Glide.with(context).load(item.getImageUrl()).into(holder.poster);
        // The click listener is set again on every bind, so a recycled row opens the item it now
        // shows.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, CimaWatchActivity.class);
            intent.putExtra("link", item.getHeaders().get("link"));
            // The id header must hold a decimal integer; a missing or non-numeric value throws
            // NumberFormatException when the row is tapped.
            intent.putExtra("id", Integer.parseInt(item.getHeaders().get("id")));
            intent.putExtra("name", item.getCaption());
            intent.putExtra("poster", item.getImageUrl());
            intent.putExtra("type", getType(item.getCaption()));
            context.startActivity(intent);
        });
    }

    /** The kind of title that the category word in its name gives. */
    private static String getType(String title) {
        // The checks run in order, so a caption holding two category words takes the first one
        // matched, and a caption with none becomes movie.
        if (title.contains("برنامج")) {
            return "program";
        } else if (title.contains("مسلسل")) {
            return "serie";
        } else if (title.contains("انمي") || title.contains("أنمي")) {
            return "anime";
        }
        return "movie";
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView poster;
        TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.content_poster);
            title = itemView.findViewById(R.id.title);
        }
    }
}
