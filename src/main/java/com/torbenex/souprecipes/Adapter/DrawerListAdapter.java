/*
 * Feeds a navigation drawer list with one header row followed by one row per category. A
 * category's text and icon come from two parallel collections indexed alike. Adapter position 0 is
 * the header, and position p ≥ 1 maps to category index p − 1 through getCategoryPosition;
 * getItemViewType, onCreateViewHolder and onBindViewHolder all rely on that split. Clicks on
 * category rows go straight to the OnItemClickListener with the raw adapter position.
 */
package com.torbenex.souprecipes.Adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbenex.souprecipes.R;

import java.util.ArrayList;

public class DrawerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CATEGORY = 1;

    /**
     * Category labels. Index i pairs with mDrawerImageResources.get(i), so the image list needs at
     * least as many entries as this array.
     */
    private String[] mDrawerTextResources;
    private ArrayList<Integer> mDrawerImageResources;
    private OnItemClickListener mListener;
    private Context mContext;

    public DrawerListAdapter(Context context, String[] drawerTextResources, ArrayList<Integer> drawerImageResources, OnItemClickListener listener) {
        mContext = context;
        mDrawerTextResources = drawerTextResources;
        mDrawerImageResources = drawerImageResources;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder vh;
        // Any type other than header or category, such as the -1 from getItemViewType, fails at
        // once.
        if (viewType == VIEW_TYPE_HEADER) {
            View v = inflater.inflate(R.layout.drawer_header, parent, false);
            vh = new HeaderViewHolder(v);
        } else if (viewType == VIEW_TYPE_CATEGORY) {
            View v = inflater.inflate(R.layout.drawer_item, parent, false);
            vh = new ViewHolder(v, mListener);

        } else {
            throw new RuntimeException("There is no view type that matches the type " + viewType);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The header has nothing to bind. Category rows are shifted by the header count first, so
        // position 3 shows mDrawerTextResources[2] and its matching icon.
        if (!(holder instanceof HeaderViewHolder)) {

            int correctPosition = getCategoryPosition(position);
            ((ViewHolder) holder).mItemText.setText(mDrawerTextResources[correctPosition]);

            // From Lollipop on, the theme-aware getDrawable overload is used; older versions only
            // offer the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((ViewHolder) holder).mItemImage.
                        setImageDrawable(
                                mContext.getResources().
                                        getDrawable(mDrawerImageResources.get(correctPosition),
                                                mContext.getTheme()));
            } else {
                ((ViewHolder)holder).mItemImage.setImageDrawable(
                        mContext.getResources()
                        .getDrawable(mDrawerImageResources.get(correctPosition))
                );
            }
        }
    }

    @Override
    public int getItemCount() {
        // With three labels this is 1 + 3 = 4 rows; a null label array yields just the header.
        return getHeaderCount() + getCategoryCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return VIEW_TYPE_HEADER;
        } else if (position < (getHeaderCount() + getCategoryCount())) {
            return VIEW_TYPE_CATEGORY;
        }
        // Positions past the last category get -1, which onCreateViewHolder rejects.
        return -1;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mItemImage;
        TextView mItemText;
        private OnItemClickListener mListener;

        public ViewHolder(final View itemView, OnItemClickListener listener) {
            super(itemView);

            mItemImage = (ImageView) itemView.findViewById(R.id.drawer_item_image);
            mItemText = (TextView) itemView.findViewById(R.id.drawer_item_text);
            mListener = listener;

            itemView.setClickable(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position passed on still counts the header, so the first category
                    // arrives as 1; getCategoryPosition turns it into a category index.
                    mListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Fixed at one; every position calculation in this adapter goes through it.
     */
    public int getHeaderCount() {
        return 1;
    }

    public int getCategoryCount() {
        return mDrawerTextResources != null ? mDrawerTextResources.length : 0;
    }

    public int getCategoryPosition(int recyclerPosition) {
        return recyclerPosition - getHeaderCount();
    }

}
