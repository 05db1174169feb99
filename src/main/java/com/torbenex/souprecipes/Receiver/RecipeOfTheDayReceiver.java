/*
 * On each alarm broadcast, loads the recipe data set through Tools.getDataSetForAdapter, picks one
 * at random and posts notification 1, whose tap opens RecipeDetailsActivity with that recipe as
 * its extra.
 */
package com.torbenex.souprecipes.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbenex.souprecipes.Activity.RecipeDetailsActivity;
import com.torbenex.souprecipes.R;
import com.torbenex.souprecipes.RecipeItem;
import com.torbenex.souprecipes.Tools;

import java.util.ArrayList;
import java.util.Random;

/**
 * Daily alarm: names a recipe of the chosen language, whose details the notification opens.
 */
public class RecipeOfTheDayReceiver extends BroadcastReceiver {

    /**
     * Notification id passed to Tools.showNotification; ShoppingReminderReceiver passes 2.
     */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<RecipeItem> recipes = Tools.getDataSetForAdapter(context);
        // nextInt needs a bound above zero, so an empty data set makes it throw.
        RecipeItem recipe = recipes.get(new Random().nextInt(recipes.size()));

        Intent details = new Intent(context, RecipeDetailsActivity.class);
        details.putExtra(Tools.CHOOSED_RECIPE, recipe);
        Tools.showNotification(context, NOTIFICATION_ID,
                context.getString(R.string.settings_recipe_of_the_day), recipe.getName(), details);
    }
}
