/*
 * Displays recipe cards (name, category and an image from assets) in a RecyclerView and reports
 * taps by position to an OnItemClickListener. It keeps its own copy of the recipes. removeItem,
 * addItem and moveItem change that copy and raise the matching notify event. animateTo uses them
 * in three passes to turn the current list into a new one with item animations.
 */
package com.torbenex.souprecipes.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbenex.souprecipes.R;
import com.torbenex.souprecipes.RecipeItem;
import com.torbenex.souprecipes.Tools;

import java.util.ArrayList;
import java.util.List;

public class RecipeListAdapter extends RecyclerView.Adapter<RecipeListAdapter.ViewHolder> {

    public static final String TAG = "RecipeListAdapter";
    private ArrayList<RecipeItem> mRecipesDataset;
    private Context mContext;
    private OnItemClickListener mListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        CardView mRootView;
        ImageView mImageView;
        TextView mTitle;
        TextView mCategory;
        OnItemClickListener mListener;

        public ViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);

            mRootView = (CardView) itemView;
            mImageView = (ImageView) itemView.findViewById(R.id.list_item_image);
            mTitle = (TextView) itemView.findViewById(R.id.list_item_title);
            mCategory = (TextView) itemView.findViewById(R.id.list_item_category);
            mListener = listener;

            itemView.setClickable(true);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current index, which shifts as animateTo
                    // removes, adds and moves items.
                    mListener.onRecipeItemClick(getAdapterPosition());
                }
            });

        }

    }

    public interface OnItemClickListener {
        void onRecipeItemClick(int position);
    }

    public RecipeListAdapter(ArrayList<RecipeItem> recipesArray, Context c, OnItemClickListener listener) {
        // Copied so that the edits made by animateTo never touch the caller's list.
        mRecipesDataset = new ArrayList<>(recipesArray);
        mContext = c;
        mListener = listener;
    }

    //Create new View
    @Override
    public RecipeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new View

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recipe_list_item, parent, false);
        return new ViewHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(RecipeListAdapter.ViewHolder holder, int position) {

        RecipeItem recipeItem = mRecipesDataset.get(position);

        holder.mTitle.setText(recipeItem.getName());
        holder.mCategory.setText(recipeItem.getCategory());
        // The image file is read from the assets "images" folder on every bind.
        Bitmap b = Tools.getBitmapFromAssets(mContext, "images/" + recipeItem.getImage());

        holder.mImageView.setImageBitmap(b);

    }

    @Override
    public int getItemCount() {
        return mRecipesDataset.size();
    }

    public RecipeItem removeItem(int position) {
        final RecipeItem item = mRecipesDataset.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    public void addItem(int position, RecipeItem item) {
        mRecipesDataset.add(position, item);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final RecipeItem item = mRecipesDataset.remove(fromPosition);
        mRecipesDataset.add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Order matters: removals come first, so additions insert into a list holding only surviving
     * items, and then moves put everything in place. For example, with current [A,B,C] and new
     * [C,A,D], removal leaves [A,C], addition puts D at 2 giving [A,C,D], and the move pass shifts
     * A from 0 to 1, ending at [C,A,D].
     */
    public void animateTo(List<RecipeItem> recipeItems) {
        applyAndAnimateRemovals(recipeItems);
        applyAndAnimateAdditions(recipeItems);
        applyAndAnimateMovedItems(recipeItems);
    }

    private void applyAndAnimateRemovals(List<RecipeItem> newItems) {
        // Walks from the end, so removing index i does not shift the items still to be checked;
        // membership is decided by RecipeItem's equals.
        for (int i = mRecipesDataset.size() - 1; i >= 0; i--) {
            final RecipeItem item = mRecipesDataset.get(i);
            if (!newItems.contains(item)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<RecipeItem> newItems) {
        for (int i = 0, count = newItems.size(); i < count; i++) {
            final RecipeItem item = newItems.get(i);
            if (!mRecipesDataset.contains(item)) {
                // Inserts the new item at its index in the target list.
                addItem(i, item);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<RecipeItem> newItems) {
        // Walks target positions from last to first and moves each item that sits elsewhere; items
        // not found are skipped.
        for (int toPosition = newItems.size() - 1; toPosition >= 0; toPosition--) {
            final RecipeItem item = newItems.get(toPosition);
            final int fromPosition = mRecipesDataset.indexOf(item);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so its positions line up with the rows shown.
     */
    public ArrayList<RecipeItem> getRecipesDataset() {
        return mRecipesDataset;
    }

}
