/*
 * Runs the more-recipes feed and the recipe list's ads against the local server from AppHost,
 * reached through the JVM's HTTP and HTTPS proxy properties. The first test waits for the three
 * feed entries, checks a title and an image, and follows a store link and a web link. It then
 * moves the HTTPS proxy to a second server whose data folder lacks the middle entry's image, and
 * checks that the list still shows three rows. The second test waits for the banner that shows
 * after the others fail, counts the banners left after returns to the screen, and follows the
 * interstitial counter over repeated favourites selections.
 */
package com.torbenex.souprecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torbenex.souprecipes.Activity.MoreRecipesActivity;
import com.torbenex.souprecipes.Activity.RecipeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
// The JVM's own TLS: Conscrypt has no native library for every machine
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MoreRecipesAndAdsTest {

    @Test
    public void moreRecipesListsTheFeedWithImagesAndOpensLinks() throws Exception {
        AppHost.startServer();
        MoreRecipesActivity activity = Robolectric.buildActivity(MoreRecipesActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.more_recipes_list);
        // The adapter is set only once the feed has arrived, so waitFor idles the main looper
        // until then and fails after 15 seconds.
        AppHost.waitFor(() -> list.getAdapter() != null);
        // One more idle lets the list lay out its rows; without it
        // findViewHolderForAdapterPosition returns null.
        AppHost.idle();
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Salad Recipes", ((TextView) first.findViewById(R.id.more_recipes_title)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.more_recipes_image)).getDrawable());

        first.performClick();
        // Entry 0 opens a market link and entry 2 a web link.
        assertEquals("market://details?id=example.saladrecipes", shadowOf(activity).getNextStartedActivity().getDataString());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("https://cakes.example/app", shadowOf(activity).getNextStartedActivity().getDataString());

        // An image that fails to load leaves its slot empty, and the list still shows
        File data = Files.createTempDirectory("feed").toFile();
        for (String name : new String[]{"morerecipes.json", "salad_recipes.png", "cake_recipes.png"}) {
            Files.copy(new File("stubs/server/data", name).toPath(), new File(data, name).toPath());
        }
        // Port 0 lets the system choose a free port, which is read back with getPort.
        StandInServer partial = new StandInServer(0, new File("target/standin/server.p12"), data, new File("target/standin/uploads"));
        System.setProperty("https.proxyPort", String.valueOf(partial.getPort()));
        try {
            activity = Robolectric.buildActivity(MoreRecipesActivity.class).setup().get();
            final RecyclerView partialList = (RecyclerView) activity.findViewById(R.id.more_recipes_list);
            AppHost.waitFor(() -> partialList.getAdapter() != null);
            AppHost.idle();
            assertEquals(3, partialList.getAdapter().getItemCount());
            // The holder at position 1 keeps a BitmapDrawable whose bitmap is null.
            assertNull(((BitmapDrawable) ((ImageView) partialList.findViewHolderForAdapterPosition(1).itemView
                    .findViewById(R.id.more_recipes_image)).getDrawable()).getBitmap());
        } finally {
            // Points HTTPS back at the shared server so later requests reach the full data again.
            System.setProperty("https.proxyPort", String.valueOf(AppHost.startServer().getPort()));
        }
    }

    @Test
    public void googleBannerShowsAfterTheOthersFailAndFavouritesPaceInterstitials() throws Exception {
        ActivityController<RecipeListActivity> controller = AppHost.start(0);
        RecipeListActivity activity = controller.get();
        final View banner = activity.findViewById(R.id.adView);
        AppHost.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.json_ads_layout).getVisibility());

        // Each return to the screen puts a new Facebook banner in place of the last one
        for (int i = 0; i < 3; i++) {
            // Each pause and resume is one return to the screen; after three of them the container
            // holds two children.
            controller.pause().resume();
            AppHost.idle();
        }
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.adViewContainer)).getChildCount());

        // Spinner.setSelection(int, boolean) selects as a tap does; Robolectric's setSelection(int)
        // also calls the listener at once, which a phone does not
        Spinner spinner = (Spinner) activity.findViewById(R.id.recipe_categories);
        List<Integer> counters = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Passing false selects as a tap would; switching back to position 0 between rounds
            // makes every favourites selection a fresh change.
            spinner.setSelection(1, false);
            AppHost.idle();
            counters.add(activity.getSharedPreferences(Tools.SHARED_PREFS_INTERSTITIAL, Context.MODE_PRIVATE)
                    .getInt(Tools.SHARED_PREFS_INTERSTITIAL_FAVORITES_COUNTER, -1));
            spinner.setSelection(0, false);
            AppHost.idle();
        }
        // Read after each favourites selection, the counter goes 3, 0, 1, 2, 3, 0: up by one each
        // time and back to 0 after 3.
        assertEquals(Arrays.asList(3, 0, 1, 2, 3, 0), counters);
    }
}
