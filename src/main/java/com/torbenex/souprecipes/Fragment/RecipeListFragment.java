/*
 * Shows the recipe catalogue in a RecyclerView and narrows it by spinner category and by live
 * search text. onCreateView loads the full list into mRecipeItems and binds the adapter.
 * setCategory then shows all recipes, favorites or a category subset, and only a category subset
 * is kept in mRecipeItemsByCategory. Each search keystroke filters that subset when it is set,
 * else the full list, and animates the adapter to the result. A tap opens the details screen with
 * the item at that position in the adapter's current list, so setCategory and taps need the view
 * and adapter to exist first.
 */
package com.torbenex.souprecipes.Fragment;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.torbenex.souprecipes.Activity.RecipeDetailsActivity;
import com.torbenex.souprecipes.Adapter.RecipeListAdapter;
import com.torbenex.souprecipes.R;
import com.torbenex.souprecipes.RecipeItem;
import com.torbenex.souprecipes.Tools;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;

import org.solovyev.android.views.llm.LinearLayoutManager;

public class RecipeListFragment extends Fragment implements RecipeListAdapter.OnItemClickListener {

    public static final String TAG = "RecipeListFragment";

    private RecyclerView mRecipeList;
    private RecipeListAdapter mAdapter;
    /**
     * Full recipe list, reloaded each time the view is created; the base for every filter.
     */
    private ArrayList<RecipeItem> mRecipeItems;
    /**
     * Category subset for searching within; null means searches run over mRecipeItems.
     */
    private ArrayList<RecipeItem> mRecipeItemsByCategory = null;
    private InterstitialAd mInterstitialAd;

    public RecipeListFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments are an empty Bundle, so the instance carries no parameters.
     */
    public static RecipeListFragment newInstance() {
        Bundle args = new Bundle();
        RecipeListFragment fragment = new RecipeListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recipe_list, container, false);

        setHasOptionsMenu(true); // To show search bar

        // The adapter shares this list as its starting dataset.
        mRecipeItems = Tools.getDataSetForAdapter(getActivity());
        mAdapter = new RecipeListAdapter(mRecipeItems, getActivity(), this);

        mRecipeList = (RecyclerView) view.findViewById(R.id.recipe_list);
        mRecipeList.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL,
                false));
        mRecipeList.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so fields such as the category subset
        // persist while the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_recipe_list, menu);
        super.onCreateOptionsMenu(menu, inflater);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // Keeps the search field expanded instead of collapsed to an icon.
        searchView.setIconifiedByDefault(false);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // happens on each text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                ArrayList<RecipeItem> filteredRecipesList;

                // With a category subset of 12 soups and text "bean", only those 12 are scanned;
                // with favorites or all recipes the full list is scanned.
                if(mRecipeItemsByCategory != null) {
                    filteredRecipesList = searchFilter(mRecipeItemsByCategory, newText);
                } else {
                    filteredRecipesList = searchFilter(mRecipeItems, newText);
                }

                mAdapter.animateTo(filteredRecipesList);
                // Jumps to the top so the first match is visible after the list changes.
                mRecipeList.scrollToPosition(0);

                return true;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker tracker = EasyTracker.getInstance(getActivity());
        // Set screen name.
        tracker.set(Fields.SCREEN_NAME, "Recipes Listing");
        // Send a screen view.
        tracker.send(MapBuilder
                .createAppView()
                .build()
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row each time the fragment resumes.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Case-insensitive substring match on the name or on the ingredients' string form, keeping
     * input order. An empty query is contained in every string, so it returns every item; "Tom"
     * becomes "tom" and matches "Tomato Soup".
     */
    private ArrayList<RecipeItem> searchFilter(ArrayList<RecipeItem> recipesList, String query) {
        query = query.toLowerCase();

        ArrayList<RecipeItem> filteredList = new ArrayList<RecipeItem>();

        for (RecipeItem item : recipesList) {
            final String title = item.getName().toLowerCase();

            final String ingredients;
            if(item.getIngredients() != null) {
                // The ingredients object is matched through its toString form; a null value counts
                // as no ingredients text.
                ingredients = item.getIngredients().toString().toLowerCase();
            } else {
                ingredients = "";
            }

            if (title.contains(query) || ingredients.contains(query)) {
                filteredList.add(item);
            }
        }

        return filteredList;
    }

    /**
     * Keeps, in input order, items whose name exactly equals one of the names returned by
     * Tools.getFavoriteList; the comparison is case-sensitive.
     */
    private ArrayList<RecipeItem> getFavoriteList(ArrayList<RecipeItem> recipesList) {
        ArrayList<RecipeItem> favoritesList = new ArrayList<RecipeItem>();

        String[] favoritesArray = Tools.getFavoriteList(getActivity());
        Log.d(TAG, Arrays.toString(favoritesArray));

        for(RecipeItem item : recipesList) {
            if (Arrays.asList(favoritesArray).contains(item.getName())) {
                favoritesList.add(item);
            }
        }

        Log.d(TAG, favoritesList.toString());
        return favoritesList;
    }

    public void setCategory(String category) {

        // Categories are recognised by comparing against the localized spinner labels, so the
        // caller must pass the same resource strings.
        String spinnerAllRecipes = getResources().getString(R.string.spinner_all_recipes);
        String spinnerFavorites = getResources().getString(R.string.spinner_favorites);

        // Resets scroll before swapping data so the new list starts at its top.
        mRecipeList.scrollToPosition(0);

        if(category.equals(spinnerAllRecipes)) {

            mRecipeItemsByCategory = null;
            mAdapter.animateTo(mRecipeItems);

        } else if(category.equals(spinnerFavorites)) {

            // Clearing the subset makes searches in favorites use the full list, as for all recipes.
            mRecipeItemsByCategory = null;
            mAdapter.animateTo(getFavoriteList(mRecipeItems));
            // Opening favorites counts toward an interstitial ad under the favorites counter,
            // with the usual target of impressions.
            Tools.showInterstitialIfNeeded(getActivity(), Tools.SHARED_PREFS_INTERSTITIAL_FAVORITES_COUNTER, Tools.TARGET_IMPRESSIONS);

        } else {

            // Stored so later searches narrow within this category only.
            mRecipeItemsByCategory = Tools.categoryFilter(mRecipeItems, category);
            mAdapter.animateTo(mRecipeItemsByCategory);
        }

        // Forces a full rebind after the animated swap.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRecipeItemClick(int position) {

        // Position indexes the adapter's current, possibly filtered list, not mRecipeItems.
        RecipeItem choosedRecipe = mAdapter.getRecipesDataset().get(position);

        Intent showRecipe = new Intent(getActivity(), RecipeDetailsActivity.class);
        // Passes the whole RecipeItem as an extra under CHOOSED_RECIPE, so it must be Parcelable
        // or Serializable.
        showRecipe.putExtra(Tools.CHOOSED_RECIPE, choosedRecipe);
        getActivity().startActivity(showRecipe);
    }
}
