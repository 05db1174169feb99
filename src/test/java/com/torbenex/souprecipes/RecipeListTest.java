/*
 * Starts the recipe list in language 0 through AppHost and drives its category spinner, search
 * view, favourites and drawer, reading the shown names through AppHost.shownRecipes. Picking a
 * category narrows the list. A search query narrows it further, ignores case and matches text
 * beyond the name, as PAPRIKA finds the goulash. Favourites are stored by recipe name through
 * Tools. Drawer rows 1 and 2 switch the list, while rows 3 to 7 each start a screen.
 */
package com.torbenex.souprecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.Spinner;

import com.torbenex.souprecipes.Activity.MoreRecipesActivity;
import com.torbenex.souprecipes.Activity.RecipeDetailsActivity;
import com.torbenex.souprecipes.Activity.RecipeListActivity;
import com.torbenex.souprecipes.Activity.ReviewActivity;
import com.torbenex.souprecipes.Activity.SettingsActivity;
import com.torbenex.souprecipes.Activity.ShoppingListActivity;
import com.torbenex.souprecipes.Activity.SubmitRecipeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RecipeListTest {

    @Test
    public void categoriesFavouritesAndSearchFilterTheList() {
        RecipeListActivity activity = AppHost.launch(0);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recipe_list);
        Spinner spinner = (Spinner) activity.findViewById(R.id.recipe_categories);
        assertEquals(4, spinner.getCount());
        // The entries for all recipes and favourites come before the recipe categories Meat and
        // Vegetable.
        assertEquals(Arrays.asList("All recipes", "Favourites", "Meat", "Vegetable"), Arrays.asList(
                spinner.getItemAtPosition(0), spinner.getItemAtPosition(1), spinner.getItemAtPosition(2), spinner.getItemAtPosition(3)));
        assertEquals(7, AppHost.shownRecipes(list).size());

        // Passing false selects as a tap would; the idle lets the selection listener filter the
        // list.
        spinner.setSelection(2, false);
        AppHost.idle();
        assertEquals(Arrays.asList("Beef Goulash Soup", "Chicken Noodle Soup", "Lentil Soup with Sausage"), AppHost.shownRecipes(list));

        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Upper case still matches, and the search stays inside the Meat category.
        search.setQuery("PAPRIKA", false);
        assertEquals(Collections.singletonList("Beef Goulash Soup"), AppHost.shownRecipes(list));
        search.setQuery("soup", false);
        assertEquals(Arrays.asList("Beef Goulash Soup", "Chicken Noodle Soup", "Lentil Soup with Sausage"), AppHost.shownRecipes(list));
        // Empties the query before the category changes.
        search.setQuery("", false);

        Tools.addFavoriteItem(activity, "Pea Soup");
        // Selecting favourites after the add lists the one name saved by Tools.
        spinner.setSelection(1, false);
        AppHost.idle();
        assertEquals(Collections.singletonList("Pea Soup"), AppHost.shownRecipes(list));
        // Searching in favourites leaves the earlier category behind and searches every recipe
        search.setQuery("tomato", false);
        assertEquals(Collections.singletonList("Tomato Soup"), AppHost.shownRecipes(list));
        search.setQuery("", false);

        spinner.setSelection(0, false);
        AppHost.idle();
        search.setQuery("pea", false);
        // Both names contain pea, whatever the case.
        assertEquals(Arrays.asList("Green Pea Soup", "Pea Soup"), AppHost.shownRecipes(list));

        AppHost.idle();
        // Position 1 of the filtered list is Pea Soup, so the intent carries the item shown there,
        // not position 1 of the full list.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipeDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Pea Soup", ((RecipeItem) details.getParcelableExtra(Tools.CHOOSED_RECIPE)).getName());
    }

    @Test
    public void drawerEntriesShowListsAndOpenScreens() {
        RecipeListActivity activity = AppHost.launch(0);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recipe_list);
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.drawer);
        Tools.addFavoriteItem(activity, "Tomato Soup");

        // Row 2 shows the favourites and row 1 all seven recipes.
        clickDrawer(drawer, 2);
        assertEquals(Collections.singletonList("Tomato Soup"), AppHost.shownRecipes(list));
        clickDrawer(drawer, 1);
        assertEquals(7, AppHost.shownRecipes(list).size());

        // Drawer rows 3 to 7 start these screens in this order.
        Class<?>[] screens = {ShoppingListActivity.class, ReviewActivity.class, SettingsActivity.class,
                MoreRecipesActivity.class, SubmitRecipeActivity.class};
        for (int i = 0; i < screens.length; i++) {
            clickDrawer(drawer, i + 3);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Scrolls first because a row off screen has no view holder, and idles so the layout places
     * it; the second idle runs what the click posted.
     */
    private static void clickDrawer(RecyclerView drawer, int position) {
        drawer.scrollToPosition(position);
        AppHost.idle();
        drawer.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.idle();
    }

    @Test
    public void removingAFavouriteKeepsTheOthers() {
        RecipeListActivity activity = AppHost.launch(0);
        Tools.addFavoriteItem(activity, "Green Pea Soup");
        Tools.addFavoriteItem(activity, "Pea Soup");
        Tools.addFavoriteItem(activity, "Tomato Soup");

        // Removing one name leaves the other saved names in place, including Green Pea Soup, which
        // contains it.
        Tools.removeItemFromFavorite(activity, "Pea Soup");
        assertFalse(Tools.isItemInFavorites(activity, "Pea Soup"));
        assertTrue(Tools.isItemInFavorites(activity, "Green Pea Soup"));
        assertTrue(Tools.isItemInFavorites(activity, "Tomato Soup"));
    }
}
