/*
 * Robolectric tests for the recipe details screen and the shopping list, checked against the
 * shopping_list table through a second connection. Each stored row holds all of a recipe's listed
 * ingredients in column 0 and its ticked ones in column 1, both joined with "~". The details
 * screen adds ticked ingredients and clears the row; the list screen ticks, deletes and adds
 * personal items in the same rows, so both screens must agree on this format. A Volley thread
 * count also checks that destroying the details screen stops its request queue.
 */
package com.torbenex.souprecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torbenex.souprecipes.Activity.RecipeDetailsActivity;
import com.torbenex.souprecipes.Activity.ShoppingListActivity;
import com.android.volley.NetworkDispatcher;
import com.torbenex.souprecipes.Database.RecipesAppDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {

    private final Context mApp = RuntimeEnvironment.getApplication();
    /**
     * A writable connection from the same helper, so rows the activities write can be read back
     * here and rows inserted here appear on the screens.
     */
    private final SQLiteDatabase mDb = new RecipesAppDbHelper(mApp).getWritableDatabase();

    /**
     * Scans every recipe and keeps the last one whose name matches, returning null when none does.
     */
    private RecipeItem recipe(String name) {
        RecipeItem recipe = null;
        for (RecipeItem item : Tools.getDataSetForAdapter(mApp)) {
            if (item.getName().equals(name)) {
                recipe = item;
            }
        }
        return recipe;
    }

    /**
     * Passes the recipe as the Tools.CHOOSED_RECIPE extra and returns the controller, so a caller
     * can drive the rest of the lifecycle.
     */
    private ActivityController<RecipeDetailsActivity> details(RecipeItem recipe) {
        Intent intent = new Intent(mApp, RecipeDetailsActivity.class).putExtra(Tools.CHOOSED_RECIPE, recipe);
        ActivityController<RecipeDetailsActivity> controller = Robolectric.buildActivity(RecipeDetailsActivity.class, intent).setup();
        AppHost.idle();
        return controller;
    }

    private RecipeDetailsActivity openDetails(String name) {
        return details(recipe(name)).get();
    }

    /**
     * Counts live Volley NetworkDispatcher threads; a RequestQueue starts such threads and
     * stopping it ends them, so comparing counts before and after a screen shows whether its queue
     * stopped.
     */
    private static int volleyDispatchers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            count += thread instanceof NetworkDispatcher ? 1 : 0;
        }
        return count;
    }

    private String[] row(String title) {
        Cursor c = Tools.getIngredientsByRecipe(mDb, title);
        // Returns the first row's ingredients and ticked ingredients, or null when the recipe has
        // no row, which is how a cleared list is detected.
        String[] row = c.moveToFirst() ? new String[]{c.getString(0), c.getString(1)} : null;
        c.close();
        return row;
    }

    /**
     * Assumes the ingredients container holds one CheckBox per ingredient, in recipe order.
     */
    private static CheckBox box(RecipeDetailsActivity activity, int i) {
        return (CheckBox) ((ViewGroup) activity.findViewById(R.id.fragment_recipe_detail_ingredients_container)).getChildAt(i);
    }

    @Test
    public void detailsShowTheRecipeAndFillTheShoppingList() throws Exception {
        RecipeDetailsActivity details = openDetails("Tomato Soup");
        assertEquals("Tomato Soup", ((CollapsingToolbarLayout) details.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        // Tomato Soup is expected to list five ingredients.
        assertEquals(5, ((ViewGroup) details.findViewById(R.id.fragment_recipe_detail_ingredients_container)).getChildCount());
        assertTrue(((TextView) details.findViewById(R.id.recipe_details_instruction)).getText().toString().startsWith("Soften the onion"));
        assertEquals(View.GONE, details.findViewById(R.id.first_ads_item).getVisibility());
        TextView related = (TextView) details.findViewById(R.id.third_related_recipe).findViewById(R.id.related_recipe_title);
        assertNotEquals("", related.getText().toString());
        details.findViewById(R.id.third_related_recipe).performClick();
        // Tapping a related card starts details for the recipe whose title that card shows.
        assertEquals(related.getText().toString(), ((RecipeItem) shadowOf(details).getNextStartedActivity()
                .getParcelableExtra(Tools.CHOOSED_RECIPE)).getName());

        FloatingActionButton heart = (FloatingActionButton) details.findViewById(R.id.add_to_favorite);
        heart.performClick();
        assertTrue(Tools.isItemInFavorites(details, "Tomato Soup"));
        // The drawable's resource id tells the filled heart (favorite) from the outline one.
        assertEquals(R.drawable.ic_heart_white_48dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertFalse(Tools.isItemInFavorites(details, "Tomato Soup"));
        assertEquals(R.drawable.ic_heart_outline_white_48dp, shadowOf(heart.getDrawable()).getCreatedFromResId());

        shadowOf(details).clickMenuItem(R.id.menu_share);
        String shared = shadowOf(details).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The share text starts with the title and puts each ingredient on its own line after a
        // bullet (u2022).
        assertTrue(shared.startsWith("Tomato Soup\n") && shared.contains("\u20221 kg tomatoes\n"));

        box(details, 0).setChecked(true);
        box(details, 2).setChecked(true);
        details.findViewById(R.id.add_to_shopping_list).performClick();
        AppHost.idle();
        // Boxes 0 and 2 are stored in order, each followed by "~", so the stored list ends in "~".
        assertEquals("1 kg tomatoes~2 cloves garlic~", row("Tomato Soup")[0]);
        // The snackbar's action opens the shopping list.
        details.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(ShoppingListActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        ShoppingListActivity list = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
        AppHost.idle();
        View block = ((RecyclerView) list.findViewById(R.id.shopping_list)).getChildAt(0);
        assertEquals("Tomato Soup", ((TextView) block.findViewById(R.id.shopping_list_recipe_title)).getText().toString());
        // The recipe's block lists only the two ticked ingredients.
        assertEquals(2, ((RecyclerView) block.findViewById(R.id.shopping_list_ingredients)).getAdapter().getItemCount());

        details = openDetails("Tomato Soup");
        // A reopened details screen restores its ticks from the stored row.
        assertTrue(box(details, 0).isChecked() && !box(details, 1).isChecked() && box(details, 2).isChecked());
        details.findViewById(R.id.clear_shopping_list).performClick();
        assertFalse(box(details, 0).isChecked() || box(details, 2).isChecked());
        assertEquals(null, row("Tomato Soup"));

        // A category with fewer than three recipes hides the cards it can't fill; the screen's
        // requests share one queue that stops with it
        int dispatchers = volleyDispatchers();
        // Setting the category to Fish on the extra makes the screen look for related recipes in
        // that category.
        RecipeItem lone = recipe("Tomato Soup");
        lone.setCategory("Fish");
        ActivityController<RecipeDetailsActivity> controller = details(lone);
        assertEquals(View.GONE, controller.get().findViewById(R.id.first_related_recipe).getVisibility());
        // Destroying the screen must stop its queue; waitFor polls until the dispatcher count
        // falls back to what it was before the screen opened.
        controller.pause().stop().destroy();
        AppHost.waitFor(() -> volleyDispatchers() == dispatchers);
    }

    @Test
    public void shoppingListTicksDeletesAndAddsPersonalItems() {
        // An empty checked column means nothing is ticked yet.
        mDb.execSQL("INSERT INTO shopping_list (title, ingredients, checked_ingredients) VALUES (?, ?, ?)",
                new Object[]{"Pea Soup", "1 carrot~1 onion~Salt~", ""});
        ShoppingListActivity activity = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
        AppHost.idle();
        // The inner list of the first block; child 0 is "1 carrot".
        RecyclerView items = (RecyclerView) ((RecyclerView) activity.findViewById(R.id.shopping_list))
                .getChildAt(0).findViewById(R.id.shopping_list_ingredients);
        TextView carrot = (TextView) items.getChildAt(0);

        carrot.performClick();
        // A strike-through shows the tick on screen, and the stored checked column records it.
        assertTrue((carrot.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertTrue(row("Pea Soup")[1].contains("1 carrot"));
        // Scrolled away and back, the row still shows the tick
        items.getAdapter().bindViewHolder(items.getChildViewHolder(carrot), 0);
        assertTrue((carrot.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        carrot.performClick();
        assertEquals(0, carrot.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertFalse(row("Pea Soup")[1].contains("1 carrot"));

        // A row bound anew to an unchecked item is ticked by the next tap
        carrot.performClick();
        // Bound to position 1 ("1 onion", unticked), the view's next tap acts on the onion, not on
        // the carrot it showed before.
        RecyclerView.ViewHolder holder = items.getChildViewHolder(carrot);
        items.getAdapter().bindViewHolder(holder, 1);
        carrot.performClick();
        assertTrue((carrot.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertTrue(row("Pea Soup")[1].contains("1 onion"));

        // A long press is consumed: "no" leaves the item, "yes" deletes it from both lists
        assertTrue(items.getChildAt(1).performLongClick());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("1 carrot~1 onion~Salt~", row("Pea Soup")[0]);
        items.getChildAt(1).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // Deleting "1 onion" removes it from the ingredients, leaving "1 carrot~Salt~", and from
        // the ticked column.
        assertEquals("1 carrot~Salt~", row("Pea Soup")[0]);
        assertFalse(row("Pea Soup")[1].contains("1 onion"));

        // Each pass opens the add dialog from the floating button and adds one personal item.
        for (String item : new String[]{"Leeks", "Bread"}) {
            activity.findViewById(R.id.fab_shoppingList).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.shopping_list_ingredient)).setText(item);
            dialog.findViewById(R.id.add_ingredient_to_shoppingList).performClick();
        }
        AppHost.idle();
        // Personal items are stored without a trailing "~", unlike the rows the details screen
        // writes.
        assertEquals("Leeks~Bread", row("Personal List")[0]);
        // The list now has two blocks: Pea Soup and the personal list.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.shopping_list)).getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        String shared = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains("Recipe: Pea Soup\n\nIngredients:\n\u20221 carrot\n\u2022Salt\n"));
        assertTrue(shared.contains("Recipe: Personal List\n\nIngredients:\n\u2022Leeks\n\u2022Bread\n"));

        // Ticked after the recipe was cleared on its details screen, the row is stored anew
        openDetails("Pea Soup").findViewById(R.id.clear_shopping_list).performClick();
        // The inner list is looked up again after the clear instead of reusing the earlier
        // reference.
        items = (RecyclerView) ((RecyclerView) activity.findViewById(R.id.shopping_list))
                .getChildAt(0).findViewById(R.id.shopping_list_ingredients);
        items.getChildAt(1).performClick();
        // Carrot was ticked earlier, but clearing deleted the row, so ticking Salt (child 1 after
        // the onion's removal) stores a new row of "1 carrot~Salt" with only "Salt" ticked.
        assertEquals("1 carrot~Salt", row("Pea Soup")[0]);
        assertEquals("Salt", row("Pea Soup")[1]);
    }
}
