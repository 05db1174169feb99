/*
 * Binds database rows of the shopping list, one per recipe, to cards that hold the recipe title
 * and a nested list of its ingredients. Each row is parsed through CursorItem and blank ingredient
 * entries are dropped. A fresh IngredientsListAdapter is then built for the nested RecyclerView,
 * receiving the checked entries, the title and the delete callback.
 */
package com.torbenex.souprecipes.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbenex.souprecipes.Database.CursorItem;
import com.torbenex.souprecipes.R;

import java.util.ArrayList;
import java.util.List;

import org.solovyev.android.views.llm.LinearLayoutManager;

public class ShoppingListAdapter extends CursorAdapter<ShoppingListAdapter.ViewHolder> {

    private Context mContext;
    private IngredientsListAdapter.OnItemDelete mOnDeleteListener;


    public ShoppingListAdapter(Context context, Cursor cursor, IngredientsListAdapter.OnItemDelete onDeleteListener) {
        super(context, cursor);
        mContext = context;
        mOnDeleteListener = onDeleteListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shopping_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Cursor cursor) {

        CursorItem item = CursorItem.fromCursor(cursor);

        List<String> ingredients = item.getIngredientsList();
        List<String> checkedIngredients = item.getCheckedIngredients();

        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and would
        // reject remove.
        ArrayList<String> clearArray = new ArrayList<>(ingredients);

        // Drop empty entries left by the "~" separated storage
        for (int i=0; i<clearArray.size(); i++) {
            if (clearArray.get(i).equals("")) {
                clearArray.remove(i);
                // Steps back so the element that shifted into slot i is checked too; for example,
                // ["", "salt", "", "pepper"] becomes ["salt", "pepper"].
                i--;
            }
        }

        ingredients = new ArrayList<>(clearArray);

        // A row with no ingredients left leaves the card's views as they were.
        if (ingredients.size() > 0) {

            viewHolder.mRecipeTitle.setText(item.getRecipeTitle());
            IngredientsListAdapter adapter = new IngredientsListAdapter(ingredients, checkedIngredients,
                    item.getRecipeTitle(), mContext, mOnDeleteListener);
            viewHolder.mIngredientsList.setAdapter(adapter);
            // This layout manager comes from the org.solovyev llm package rather than the support
            // library.
            viewHolder.mIngredientsList.setLayoutManager(new LinearLayoutManager(mContext,
                    LinearLayoutManager.VERTICAL,
                    false));
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mRecipeTitle;
        RecyclerView mIngredientsList;

        public ViewHolder(View itemView) {
            super(itemView);

            mRecipeTitle = (TextView) itemView.findViewById(R.id.shopping_list_recipe_title);
            mIngredientsList = (RecyclerView) itemView.findViewById(R.id.shopping_list_ingredients);
        }
    }
}
