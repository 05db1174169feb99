package com.torbenex.souprecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torbenex.souprecipes.Activity.MoreRecipesActivity;
import com.torbenex.souprecipes.Activity.RecipeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// The JVM's own TLS: Conscrypt has no native library for every machine
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MoreRecipesAndAdsTest {

    @Test
    public void moreRecipesListsTheFeedWithImagesAndOpensLinks() throws Exception {
        AppHost.startServer();
        MoreRecipesActivity activity = Robolectric.buildActivity(MoreRecipesActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.more_recipes_list);
        AppHost.waitFor(() -> list.getAdapter() != null);
        AppHost.idle();
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Salad Recipes", ((TextView) first.findViewById(R.id.more_recipes_title)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.more_recipes_image)).getDrawable());

        first.performClick();
        assertEquals("market://details?id=example.saladrecipes", shadowOf(activity).getNextStartedActivity().getDataString());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("https://cakes.example/app", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void googleBannerShowsAfterTheOthersFailAndFavouritesPaceInterstitials() throws Exception {
        RecipeListActivity activity = AppHost.launch(0);
        final View banner = activity.findViewById(R.id.adView);
        AppHost.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.json_ads_layout).getVisibility());

        // Spinner.setSelection(int, boolean) selects as a tap does; Robolectric's setSelection(int)
        // also calls the listener at once, which a phone does not
        Spinner spinner = (Spinner) activity.findViewById(R.id.recipe_categories);
        List<Integer> counters = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            spinner.setSelection(1, false);
            AppHost.idle();
            counters.add(activity.getSharedPreferences(Tools.SHARED_PREFS_INTERSTITIAL, Context.MODE_PRIVATE)
                    .getInt(Tools.SHARED_PREFS_INTERSTITIAL_FAVORITES_COUNTER, -1));
            spinner.setSelection(0, false);
            AppHost.idle();
        }
        assertEquals(Arrays.asList(3, 0, 1, 2, 3, 0), counters);
    }
}
