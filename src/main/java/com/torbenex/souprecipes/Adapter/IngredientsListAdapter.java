/*
 * Shows one recipe's shopping-list ingredients, strikes through the ones marked as bought, and
 * writes every change straight back to a shopping_list row keyed by recipe title. That row holds
 * two '~'-separated strings, read from Tools.getIngredientsByRecipe as all ingredients (column 0)
 * and checked ingredients (column 1). A click toggles an item, updating the in-memory checked list
 * and rewriting the row. A long click asks for confirmation, drops the item from both strings and
 * calls OnItemDelete. Each write is an INSERT OR REPLACE that looks up the existing _id by title.
 */
package com.torbenex.souprecipes.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbenex.souprecipes.Database.RecipesAppDbHelper;
import com.torbenex.souprecipes.R;
import com.torbenex.souprecipes.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IngredientsListAdapter extends RecyclerView.Adapter<IngredientsListAdapter.ViewHolder> {

    public static final String TAG = "IngredientsListAdapter";
    /**
     * Copies of the constructor lists. Matching against them uses string equality, so identical
     * names are treated as one item.
     */
    private List<String> mIngredients;
    private List<String> mCheckedIngredients;
    private SQLiteDatabase mDatabase;
    /**
     * Recipe title, used as the shopping_list lookup key in every query.
     */
    private String mRecipeItem;
    private OnItemDelete mOnItemDeleteListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mIngredient;
        /**
         * Tracks the strike-through state of the bound item; onBindViewHolder sets it.
         */
        boolean isChecked;

        public ViewHolder(View itemView) {
            super(itemView);
            isChecked = false;

            mIngredient = (TextView) itemView;
            mIngredient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored row is re-read on each click rather than cached, so values
                    // written by earlier clicks are included.
                    Cursor ingredientsByRecipe = Tools.getIngredientsByRecipe(mDatabase, mRecipeItem);
                    // With no stored row (the list was cleared on another screen), the row is
                    // stored anew from the items shown here.
                    boolean hasRow = ingredientsByRecipe.moveToFirst();
                    String allIngredients = hasRow ? ingredientsByRecipe.getString(0) : TextUtils.join("~", mIngredients);
                    String checkedIngredients = hasRow ? ingredientsByRecipe.getString(1) : "";

                    TextView tv = (TextView) v;
                    // Unchecking removes every equal copy of the name from the in-memory list,
                    // then rebuilds the stored string from the remaining names, each followed by
                    // '~'. For example, stored 'a~b' with 'a' unchecked becomes 'b~'.
                    if (isChecked) {
                        tv.setPaintFlags(tv.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                        isChecked = false;
                        mCheckedIngredients.removeAll(Collections.singleton(mIngredients.get(getAdapterPosition())));

                        String[] ingredients = checkedIngredients.split("~");
                        StringBuilder stringBuilder = new StringBuilder();

                        for (String ingredient : ingredients) {
                            if (!ingredient.equals(mIngredients.get(getAdapterPosition()))) {
                                stringBuilder.append(ingredient);
                                stringBuilder.append("~");
                            }
                        }

                        // The subselect supplies the existing _id for this title, so REPLACE
                        // overwrites that row; with no such row it yields NULL and SQLite assigns
                        // a new id.
                        String updateRecipeQuery = "INSERT OR REPLACE INTO " + "shopping_list" +
                                "(_id,title,ingredients,checked_ingredients) " + "VALUES " +
                                "((SELECT _id FROM shopping_list WHERE title = ?), ?, ?,?);";
                        Object[] queryArgs = {mRecipeItem, mRecipeItem,
                                allIngredients, stringBuilder.toString()};
                        // Closed only after both strings have been copied out of it, and before
                        // the write.
                        ingredientsByRecipe.close();
                        mDatabase.execSQL(updateRecipeQuery, queryArgs);

                    } else {
                        tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        isChecked = true;
                        mCheckedIngredients.add(mIngredients.get(getAdapterPosition()));

                        // Without a stored row the name alone becomes the checked string. With
                        // one, the name is appended after a '~', so stored 'b' plus 'c' gives
                        // 'b~c'.
                        String newString = mIngredients.get(getAdapterPosition());

                        //update row
                        if (hasRow) {
                            newString = checkedIngredients + "~" +
                                    mIngredients.get(getAdapterPosition());
                        }
                        String updateRecipeQuery = "INSERT OR REPLACE INTO " + "shopping_list" +
                                "(_id,title,ingredients,checked_ingredients) " + "VALUES " +
                                "((SELECT _id FROM shopping_list WHERE title = ?), ?, ?,?)";
                        Object[] queryArgs = {mRecipeItem, mRecipeItem,
                                allIngredients, newString};

                        ingredientsByRecipe.close();
                        Log.d(TAG, updateRecipeQuery);
                        mDatabase.execSQL(updateRecipeQuery, queryArgs);
                    }
                }
            });

            mIngredient.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final Context context = v.getContext();

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getResources().getString(R.string.shopping_list_delete_dialog_title))
                            .setMessage(context.getResources().getString(R.string.shopping_list_delete_dialog_message))
                            .setPositiveButton(context.getResources().getString(R.string.shopping_list_delete_dialog_positive_button),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            Cursor ingredientsByRecipe = Tools.getIngredientsByRecipe(mDatabase, mRecipeItem);
                                            ingredientsByRecipe.moveToFirst();

                                            // Both stored strings are split on '~' and rebuilt
                                            // without the long-pressed name, so the item leaves
                                            // the full list and, if it was checked, the checked
                                            // list too.
                                            String[] ingredients = ingredientsByRecipe.getString(0).split("~");
                                            String[] checkedIngredients = ingredientsByRecipe.getString(1).split("~");

                                            StringBuilder builder = new StringBuilder();
                                            for (String ingredient : ingredients) {
                                                if (!ingredient.equals(mIngredients.get(getAdapterPosition()))) {
                                                    builder.append(ingredient);
                                                    builder.append("~");
                                                }
                                            }
                                            StringBuilder builderChecked = new StringBuilder();
                                            for (String ingredient : checkedIngredients) {
                                                if (!ingredient.equals(mIngredients.get(getAdapterPosition()))) {
                                                    builderChecked.append(ingredient);
                                                    builderChecked.append("~");
                                                }
                                            }

                                            // update row
                                            String updateRecipeQuery = "INSERT OR REPLACE INTO " + "shopping_list" +
                                                    "(_id,title,ingredients,checked_ingredients) " + "VALUES " +
                                                    "((SELECT _id FROM shopping_list WHERE title = ?), ?, ?, ?);";
                                            Object[] queryArgs = {mRecipeItem, mRecipeItem,
                                                    builder.toString(), builderChecked.toString()};

                                            ingredientsByRecipe.close();
                                            mDatabase.execSQL(updateRecipeQuery, queryArgs);

                                            // The adapter's own lists are left unchanged here; the
                                            // callback lets the owner re-query and rebuild the
                                            // list.
                                            mOnItemDeleteListener.onDelete();
                                        }
                                    })
                            .setNegativeButton(context.getResources().getString(R.string.shopping_list_delete_dialog_negative_button),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .show();
                    // The long click is consumed, so it does not toggle the item too.
                    return true;
                }
            });
        }
    }

    public IngredientsListAdapter(List<String> ingredients, List<String> checkedIngredients, String recipeItem, Context context, OnItemDelete onItemDelete) {
        // Both lists are copied, so later changes by the caller do not reach the adapter, and
        // toggles here change only these copies.
        mIngredients = new ArrayList<>(ingredients);
        mRecipeItem = recipeItem;
        mOnItemDeleteListener = onItemDelete;
        mCheckedIngredients = new ArrayList<>(checkedIngredients);

        RecipesAppDbHelper dbHelper = new RecipesAppDbHelper(context);
        // One handle, held for the adapter's lifetime, serves both the reads of the row and the
        // writes back to it.
        mDatabase = dbHelper.getReadableDatabase();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shopping_list_ingredient_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.mIngredient.setText(mIngredients.get(position));
        // The strike-through flag is cleared first because a recycled view may still carry it from
        // another item. It is then set again only for names in mCheckedIngredients.
        holder.mIngredient.setPaintFlags(holder.mIngredient.getPaintFlags() &
                ~Paint.STRIKE_THRU_TEXT_FLAG);

        holder.isChecked = mCheckedIngredients.contains(mIngredients.get(position));
        if (holder.isChecked) {
            holder.mIngredient.setPaintFlags(holder.mIngredient.getPaintFlags() |
                    Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    @Override
    public int getItemCount() {
        return mIngredients.size();
    }

    /**
     * Called after a confirmed delete has been written to the database.
     */
    public interface OnItemDelete {
        void onDelete();
    }
}
