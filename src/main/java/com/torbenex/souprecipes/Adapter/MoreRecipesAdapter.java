/*
 * Shows a list of titled images and opens the matching link in a VIEW intent when a row is tapped.
 * Three parallel collections from the caller are indexed by adapter position. The item count comes
 * from the titles alone, so the links and images must hold at least as many entries as there are
 * titles.
 */
package com.torbenex.souprecipes.Adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbenex.souprecipes.R;

import java.util.ArrayList;

public class MoreRecipesAdapter extends RecyclerView.Adapter<MoreRecipesAdapter.ViewHolder> {

    public static final String TAG = "MoreRecipesAdapter";

    private ArrayList<String> mTitlesList;
    private ArrayList<String> mLinks;
    private Bitmap[] mImages;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView recipeTitle;
        ImageView recipeImage;

        public ViewHolder(final View itemView) {
            super(itemView);
            recipeTitle = (TextView) itemView.findViewById(R.id.more_recipes_title);
            recipeImage = (ImageView) itemView.findViewById(R.id.more_recipes_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemView.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(mLinks.get(getAdapterPosition())
                                            .replaceAll("https://play.google.com/store/apps/", "market://"))));
                }
            });
        }
    }

    /**
     * Keeps references to the caller's collections as given, so later changes by the caller appear
     * on the next bind once the adapter is notified.
     */
    public MoreRecipesAdapter(ArrayList<String> titlesList, ArrayList<String> links, Bitmap[] images) {
        mTitlesList = titlesList;
        mLinks = links;
        mImages = images;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.more_recipes_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The title and the image at the same index belong to the same entry.
        holder.recipeTitle.setText(mTitlesList.get(position));
        holder.recipeImage.setImageBitmap(mImages[position]);
    }

    @Override
    public int getItemCount() {
        return mTitlesList.size();
    }
}
