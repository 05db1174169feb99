/*
 * Turns one shopping-list row into a recipe title and two ingredient lists, reading columns by
 * position: 0 is the title, 1 the ingredients and 2 the checked ingredients, each list stored as
 * one "~" separated string.
 */
package com.torbenex.souprecipes.Database;

import android.database.Cursor;

import java.util.Arrays;
import java.util.List;

public class CursorItem {

    private String mRecipeTitle;
    private List<String> mIngredientsList;
    private List<String> mCheckedIngredients;

    public String getRecipeTitle() {
        return mRecipeTitle;
    }

    public void setRecipeTitle(String recipeTitle) {
        mRecipeTitle = recipeTitle;
    }

    public List<String> getIngredientsList() {
        return mIngredientsList;
    }

    public void setIngredientsList(List<String> ingredientsList) {
        mIngredientsList = ingredientsList;
    }

    public List<String> getCheckedIngredients() {
        return mCheckedIngredients;
    }

    public void setCheckedIngredients(List<String> checkedIngredients) {
        mCheckedIngredients = checkedIngredients;
    }

    public static CursorItem fromCursor (Cursor cursor) {
        CursorItem item = new CursorItem();
        String list = cursor.getString(1);
        String checkedList = cursor.getString(2);

        item.setRecipeTitle(cursor.getString(0));
        // String.split drops trailing empty strings but keeps leading and inner ones, so
        // "~salt~~pepper~" gives ["", "salt", "", "pepper"]. Both list columns must be non-null,
        // and the resulting lists are fixed-size.
        item.setIngredientsList(Arrays.asList(list.split("~")));
        item.setCheckedIngredients(Arrays.asList(checkedList.split("~")));

        return item;
    }
}
