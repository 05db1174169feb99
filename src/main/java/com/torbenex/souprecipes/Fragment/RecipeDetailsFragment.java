/*
 * Shows one recipe, passed in through the fragment arguments, as a screen with a collapsing image
 * header, a favorites toggle, ingredient checkboxes kept in sync with the local shopping_list
 * table, up to three same-category related recipe cards, network-loaded ad cards and a share menu
 * action. onCreateView reads the recipe and data set, opens the database and then runs the
 * initialize steps in order. The shopping-list buttons pair each checkbox with the recipe
 * ingredient at the same index. initializeAds creates the request queue that fillAd and
 * fillAdImage feed, and onDestroyView stops that queue and closes the writable database.
 */
package com.torbenex.souprecipes.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.torbenex.souprecipes.Activity.RecipeDetailsActivity;
import com.torbenex.souprecipes.Activity.ShoppingListActivity;
import com.torbenex.souprecipes.Database.RecipesAppDbHelper;
import com.torbenex.souprecipes.R;
import com.torbenex.souprecipes.RecipeItem;
import com.torbenex.souprecipes.Tools;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main ingredients list and details screen with share button functionality
 */
public class RecipeDetailsFragment extends Fragment {
    public static final String TAG = "RecipeDetailsFragment";
    private FloatingActionButton mAddToFavoritesButton;
    private ImageView mTitleImage;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    private Button mAddToShoppingList;
    private Button mClearShoppingList;
    private TextView mRecipeSource;
    private TextView mRecipeInstruction;

    /**
     * One checkbox per ingredient, in the same order as mRecipeItem.getIngredients(), so index i
     * in both lists names the same ingredient; the add-to-shopping-list handler depends on this
     * pairing.
     */
    private ArrayList<CheckBox> mIngredientCheckArray;
    /**
     * Full recipe data set from Tools, reloaded in onResume, and the pool from which related
     * recipes are chosen.
     */
    private ArrayList<RecipeItem> mRecipeItems;
    /**
     * Related recipes in card order: the card at position n opens get(n), so entries must be
     * appended in the same order the cards are filled.
     */
    private ArrayList<RecipeItem> mRelatedRecipes;
    private RecipeItem mRecipeItem;

    private SQLiteDatabase mReadableDatabase;
    private SQLiteDatabase mWritableDatabase;
    /**
     * Created in initializeAds and stopped in onDestroyView; every ad text and image request goes
     * through this single queue.
     */
    private RequestQueue mRequestQueue;

    //factory method for creating fragment instance with arguments
    public static RecipeDetailsFragment newInstance(RecipeItem recipe) {
        // The recipe is stored as a Parcelable under Tools.CHOOSED_RECIPE, and onCreateView reads
        // it back from getArguments(), so the fragment has to be created through this method;
        // otherwise getArguments() is null.
        Bundle arguments = new Bundle();
        arguments.putParcelable(Tools.CHOOSED_RECIPE, recipe);
        RecipeDetailsFragment recipeDetailsFragment = new RecipeDetailsFragment();
        recipeDetailsFragment.setArguments(arguments);
        return recipeDetailsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The data set has to be loaded before initializeRelatedRecipesList runs, because that
        // method filters it by category.
        mRecipeItems = Tools.getDataSetForAdapter(getActivity());
        mRecipeItem = getArguments().getParcelable(Tools.CHOOSED_RECIPE);
        mRelatedRecipes = new ArrayList<>();
        final RecipesAppDbHelper dbHelper = new RecipesAppDbHelper(getActivity());
        mWritableDatabase = dbHelper.getWritableDatabase();
        mReadableDatabase = dbHelper.getReadableDatabase();

        // Without this call the fragment's onCreateOptionsMenu is never invoked, so the share item
        // would not appear.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_recipe_details, container, false);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar_recipe_details);

        mRecipeInstruction = (TextView) view.findViewById(R.id.recipe_details_instruction);
        mTitleImage = (ImageView) view.findViewById(R.id.toolbar_image);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        mAppBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        mAddToFavoritesButton = (FloatingActionButton) view.findViewById(R.id.add_to_favorite);

        mAddToShoppingList = (Button) view.findViewById(R.id.add_to_shopping_list);
        mClearShoppingList = (Button) view.findViewById(R.id.clear_shopping_list);

        mRecipeSource = (TextView) view.findViewById(R.id.recipe_details_source);

        String urlLink = mRecipeItem.getSource().replace("#", "http://");
        // The &nbsp; puts a non-breaking space before the source name inside the anchor text.
        String recipeSource = "<a href=\"" + urlLink + "\">&nbsp;" + mRecipeItem.getSourceName() + "</a>";

        // LinkMovementMethod is what makes the anchor produced by Html.fromHtml respond to taps
        // and open its link.
        mRecipeSource.setMovementMethod(LinkMovementMethod.getInstance());
        mRecipeSource.setClickable(true);
        mRecipeSource.setText(Html.fromHtml(recipeSource));
        mRecipeInstruction.setText(mRecipeItem.getDirections());

        initializeToolbar();

        initializeIngredientsList(view);

        ((RecipeDetailsActivity) getActivity()).setupActionBar(mToolbar);

        initializeRelatedRecipesList(view);

        // The click handlers set here read mIngredientCheckArray and the database fields when they
        // fire, not when they are registered.
        initializeIngredientsButtons();

        initializeAds(view);

        // Logs the full share text so its format can be checked without opening the share menu.
        Log.d(TAG, generateShareText());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports a screen view to analytics each time the fragment starts, including when the
        // user returns to it.
        Tracker tracker = EasyTracker.getInstance(getActivity());
        tracker.set(Fields.SCREEN_NAME, "Recipes Details");
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Only the data field is refreshed here; the related cards built in onCreateView keep the
        // recipes they were given.
        mRecipeItems = Tools.getDataSetForAdapter(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the queue ends dispatching, so ad responses are not handled after the views are
        // gone.
        mRequestQueue.stop();
        mWritableDatabase.close();
    }

    /*
    initialize toolbar with image and add to favorites button
     */
    private void initializeToolbar() {
        //bind title image and title layout
        Bitmap titleImageBitmap = Tools.getBitmapFromAssets(getActivity(), "images/" + mRecipeItem.getImage());
        // The bitmap comes from the app assets at "images/" plus the recipe's image file name.
        mTitleImage.setImageBitmap(titleImageBitmap);

        mCollapsingToolbarLayout.setTitle(mRecipeItem.getName());

        // A filled heart means the recipe is a favorite and an outline means it is not, which sets
        // the icon's starting state.
        if (Tools.isItemInFavorites(getActivity(), mRecipeItem.getName())) {
            mAddToFavoritesButton.setImageResource(R.drawable.ic_heart_white_48dp);
        } else {
            mAddToFavoritesButton.setImageResource(R.drawable.ic_heart_outline_white_48dp);
        }

        mAddToFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored favorite state is checked again at click time, and the icon and the
                // stored state are always changed together, so repeated taps keep toggling both in
                // step.
                if (Tools.isItemInFavorites(getActivity(), mRecipeItem.getName())) {
                    mAddToFavoritesButton.setImageResource(R.drawable.ic_heart_outline_white_48dp);
                    Tools.removeItemFromFavorite(getActivity(), mRecipeItem.getName());
                } else {
                    mAddToFavoritesButton.setImageResource(R.drawable.ic_heart_white_48dp);
                    Tools.addFavoriteItem(getActivity(), mRecipeItem.getName());
                }
            }
        });
    }

    /*
    initialize ingredients list
    check checkboxes which already contains in database
     */
    private void initializeIngredientsList(View view) {
        ViewGroup root = (ViewGroup) view.findViewById(R.id.fragment_recipe_detail_ingredients_container);
        // The ingredients column holds one recipe's chosen ingredients joined with "~", and the
        // query selects rows by recipe title.
        String[] columns = {"ingredients"};
        String selection = "title = ?";

        Cursor c = mReadableDatabase.query("shopping_list", columns, selection, new String[]{mRecipeItem.getName()}, null, null, null);
        List<String> list = new ArrayList<>();
        // Only the first row is read, and with no row the list stays empty so no box is checked.
        // For example, "salt~water~" splits into ["salt", "water"], because split drops trailing
        // empty strings.
        if (c.moveToFirst()) {
            String ingredients = c.getString(0);
            String[] ingredientsArray = ingredients.split("~");
            list = Arrays.asList(ingredientsArray);
        }

        ArrayList<String> ingredients = mRecipeItem.getIngredients();
        mIngredientCheckArray = new ArrayList<>();

        // The cursor is closed as soon as its single value has been read, before the views are
        // built.
        c.close();
        for (int i = 0; i < ingredients.size(); i++) {
            final String item = ingredients.get(i);
            // The layout is inflated with root as parent so it gets matching layout params, but it
            // is not attached there; addView below attaches it.
            CheckBox checkBox = (CheckBox) getLayoutInflater(null).inflate(R.layout.fragment_recipe_detail_content_ingredients_item, root, false);
            checkBox.setText(item);

            // Checking uses exact string equality between the stored ingredient text and the
            // recipe's ingredient text.
            if (list.contains(item)) {
                checkBox.setChecked(true);
            }


            mIngredientCheckArray.add(checkBox);

            root.addView(checkBox);
        }
    }

    /*
    add ingredients to shopping list which saved in local database
     */
    private void initializeIngredientsButtons() {
        mAddToShoppingList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The checked ingredients are collected by index into a "~"-terminated string; if
                // the first and third of [a, b, c] are checked, the result is "a~c~", and if none
                // are checked it is empty.
                ArrayList<String> ingredients = mRecipeItem.getIngredients();
                StringBuilder addingIngredients = new StringBuilder();
                for (int i = 0; i < mIngredientCheckArray.size(); i++) {
                    if (mIngredientCheckArray.get(i).isChecked()) {
                        addingIngredients.append(ingredients.get(i)).append("~");
                    }
                }

                // The subselect reuses the _id of an existing row with this title, so INSERT OR
                // REPLACE overwrites that row rather than adding a second one; with no such row
                // the subselect yields NULL for _id. checked_ingredients is reset on every save.
                String insertIngredientsListSQL = "INSERT OR REPLACE INTO " +
                        "shopping_list" +
                        "(_id,title,ingredients,checked_ingredients) " +
                        "VALUES (" +
                        "(SELECT _id FROM shopping_list WHERE title = ?), " +
                        "?, " +
                        "?, " +
                        "\"" + "\");";

                // The bound values fill the placeholders in order: the title for the subselect
                // lookup, the title column, then the joined ingredients.
                mWritableDatabase.execSQL(insertIngredientsListSQL,
                        new Object[]{mRecipeItem.getName(), mRecipeItem.getName(), addingIngredients.toString()});

                // The snackbar stays until it is dismissed, and its action opens the shopping list
                // screen.
                Snackbar.make(view, R.string.recipe_details_snackbar_text, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.recipe_details_snackbar_button, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(new Intent(getActivity(), ShoppingListActivity.class));
                            }
                        })
                        .show();

                // The reminder notification is scheduled only when the setting is enabled, and the
                // setting counts as enabled if it was never saved.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Tools.SHARED_PREFS_SETTINGS, Context.MODE_PRIVATE);
                if (sharedPreferences.getBoolean(Tools.SHARED_PREFS_SHOPPING_REMINDER_CHECKBOX_STATE, true)) {
                    Tools.setShoppingReminderNotification(RecipeDetailsFragment.this.getContext());
                }
            }
        });

        mClearShoppingList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing unchecks every box and deletes this recipe's row; if no row exists, the
                // DELETE simply matches nothing.
                for (int i = 0; i < mIngredientCheckArray.size(); i++) {
                    mIngredientCheckArray.get(i).setChecked(false);
                }

                String deletingShoppingListSQL = "DELETE FROM shopping_list WHERE title = ?";
                mWritableDatabase.execSQL(deletingShoppingListSQL, new Object[]{mRecipeItem.getName()});
            }
        });
    }

    /*
    initialize related recipe cards
     */
    private void initializeRelatedRecipesList(View view) {
        // The three cards go into views in a fixed order, so views.get(i) pairs with
        // mRelatedRecipes.get(i) and with the index each click listener uses.
        ArrayList<LinearLayout> views = new ArrayList<>();
        LinearLayout firstRelatedRecipe = (LinearLayout) view.findViewById(R.id.first_related_recipe);
        firstRelatedRecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRelatedActivity(mRelatedRecipes.get(0));
            }
        });
        views.add(firstRelatedRecipe);
        LinearLayout secondRelatedRecipe = (LinearLayout) view.findViewById(R.id.second_related_recipe);
        secondRelatedRecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRelatedActivity(mRelatedRecipes.get(1));
            }
        });
        views.add(secondRelatedRecipe);
        LinearLayout thirdRelatedRecipe = (LinearLayout) view.findViewById(R.id.third_related_recipe);
        thirdRelatedRecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRelatedActivity(mRelatedRecipes.get(2));
            }
        });
        views.add(thirdRelatedRecipe);

        ArrayList<RecipeItem> relatedSet = Tools.categoryFilter(mRecipeItems, mRecipeItem.getCategory());

        //shuffle array to get 3 random items
        Collections.shuffle(relatedSet);

        // views holds three cards, so Tools.RELATED_RECIPES_QTY must not exceed three or
        // views.get(i) goes out of range.
        for (int i = 0; i < Tools.RELATED_RECIPES_QTY; i++) {
            // A category with fewer recipes leaves the remaining cards hidden
            if (i >= relatedSet.size()) {
                views.get(i).setVisibility(View.GONE);
                continue;
            }
            // The shuffled candidate is matched by name against mRecipeItems, and the first recipe
            // with that name is the one shown and stored.
            for (int j = 0; j < mRecipeItems.size(); j++) {
                String titleItem = mRecipeItems.get(j).getName();
                String titleItemFiltered = relatedSet.get(i).getName();
                if (titleItem.equals(titleItemFiltered)) {
                    initializeRelatedRecipe(views.get(i), mRecipeItems.get(j));
                    // Entries are appended in card order, and hidden cards come only after the
                    // filled ones, so each visible card's index is valid in mRelatedRecipes.
                    mRelatedRecipes.add(mRecipeItems.get(j));
                    break;
                }
            }
        }
    }

    /*
    fill related recipe card with title and image
     */
    private void initializeRelatedRecipe(View view, RecipeItem recipeItem) {
        // Both views are looked up inside the given card, so every card layout must contain these
        // two ids.
        TextView title = (TextView) view.findViewById(R.id.related_recipe_title);
        ImageView image = (ImageView) view.findViewById(R.id.related_recipe_image);

        Bitmap titleImageBitmap = Tools.getBitmapFromAssets(getActivity(), "images/" + recipeItem.getImage());

        title.setText(recipeItem.getName());
        image.setImageBitmap(titleImageBitmap);
    }

    /*
    start details activity for selected recipe
     */
    private void startRelatedActivity(RecipeItem recipeItem) {
        // Opens a new details activity with the chosen recipe as an extra under the same key that
        // newInstance uses.
        Intent intent = new Intent(getActivity(), RecipeDetailsActivity.class);
        intent.putExtra(Tools.CHOOSED_RECIPE, recipeItem);
        getActivity().startActivity(intent);
    }

    /*
    initialize and fill all ads windows
     */
    private void initializeAds(View view) {
        // Three ad cards are looked up, but the third is filled only when the layout actually
        // contains it.
        CardView firstAdsRecipe = (CardView) view.findViewById(R.id.first_ads_item);
        CardView secondAdsRecipe = (CardView) view.findViewById(R.id.second_ads_item);
        CardView thirdAdsRecipe = (CardView) view.findViewById(R.id.third_ads_item);
        // The queue must exist before any fillAd or fillAdImage call, because both add their
        // requests to it.
        mRequestQueue = Volley.newRequestQueue(getContext());

        fillAd(firstAdsRecipe);
        fillAd(secondAdsRecipe);
        if (thirdAdsRecipe != null) {
            fillAd(thirdAdsRecipe);
        }
    }

    private void fillAd(final View view) {
        final String AD_URL = "https://medea.io/v2/getStory/";

        final ImageView adsImage = (ImageView) view.findViewById(R.id.ad_image);
        final ImageView adsImprPixel = (ImageView) view.findViewById(R.id.impression_pixel);
        final TextView adsTitle = (TextView) view.findViewById(R.id.ad_title);
        final TextView adsDescription = (TextView) view.findViewById(R.id.ad_description);
        // A POST request whose form body comes from getParams; Volley delivers the listener
        // callbacks on the main thread, so views can be updated directly.
        StringRequest postRequest = new StringRequest(Request.Method.POST, AD_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.valueOf(response));
                        try {
                            // A response that is not valid JSON or lacks any of the keys throws
                            // JSONException, so the click listener and visibility steps below are
                            // skipped for that card.
                            JSONObject jsonObject = new JSONObject(response);
                            adsTitle.setText(jsonObject.getString(Tools.ADS_TITLE));
                            adsDescription.setText(jsonObject.getString(Tools.ADS_DESC));
                            fillAdImage(adsImage, jsonObject.getString(Tools.ADS_STORY_IMAGE));
                            // The impression pixel is loaded like any other image; requesting it
                            // is what fetches its URL.
                            fillAdImage(adsImprPixel, jsonObject.getString(Tools.IMPRESSION_PIXEL_AD));
                            String sponsorURL = jsonObject.getString(Tools.ADS_SPONSOR_URL);
                            if (!sponsorURL.startsWith("http://") && !sponsorURL.startsWith("https://")) {
                                sponsorURL = "http://" + sponsorURL;
                            }
                            // The anonymous click listener can only capture an effectively final
                            // variable, hence this copy.
                            final String finalSponsorURL = sponsorURL;
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalSponsorURL));
                                    startActivity(browserIntent);
                                }
                            });
                            // The card is made visible only after every field has been read and
                            // its click target has been set.
                            view.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request is only logged, and the card's visibility is left
                        // unchanged.
                        Log.d(TAG, String.valueOf(error));
                    }
                }
        ) {
            //get parameters for post method
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log.d(TAG, "getParams");
                // The form body has four fields: publisher id, user agent, keyphrase and the
                // device id from TelephonyManager.
                final TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                final String deviceID = tm.getDeviceId();
                // The http.agent system property holds the default HTTP user agent string of the
                // platform.
                final String UA = System.getProperty("http.agent");
                final String keyphrase = "recipes";
                final String pid = "YOUR_PUBLISHER_ID";
                Map<String, String> params = new HashMap<>();
                params.put("pid", pid);
                params.put("ua", UA);
                params.put("keyphrase", keyphrase);
                params.put("uuid", deviceID);
                Log.d(TAG, String.valueOf(params));
                return params;
            }

            //replace network error with one carrying the response body
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // When the server sent a body, the error is replaced by one whose message is that
                // body decoded with the default charset, so the log shows the server's text.
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    volleyError = new VolleyError(new String(volleyError.networkResponse.data));
                }
                return volleyError;
            }
        };

        mRequestQueue.add(postRequest);
    }

    private void fillAdImage(final ImageView adImage, String imageURL) {
        // getContext() returns null once the fragment is detached, and in that case no image
        // request is queued.
        Context context = getContext();
        if (context != null) {
            // Passing 0 for the maximum width and height means the image is decoded without
            // downscaling, and null selects the default scale type and bitmap config.
            ImageRequest imageRequest = new ImageRequest(imageURL,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            adImage.setImageBitmap(response);
                        }
                    }, 0, 0, null, null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, error.toString());
                        }
                    });
            mRequestQueue.add(imageRequest);
        }
    }

    /*
    create menu for share button
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the share item to the options menu; this only runs because setHasOptionsMenu(true)
        // was called.
        inflater.inflate(R.menu.menu_recipe_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The share item sends the generated text through a plain-text ACTION_SEND intent, and any
        // other item falls through to the default handling.
        switch (item.getItemId()) {
            case R.id.menu_share:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, generateShareText());
                intent.setType("text/plain");
                startActivity(intent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /*
    generate text for sharing using standard Android share window
     */
    private String generateShareText() {
        // The text layout is the name, three newlines, the ingredients heading, a blank line, one
        // "•"-prefixed line per ingredient, then the instruction heading and the directions. For
        // example, "Soup" with [water, salt] starts "Soup\n\n\n<heading>\n\n•water\n•salt\n".
        StringBuilder shareText = new StringBuilder();
        shareText.append(mRecipeItem.getName()).append("\n").append("\n").append("\n").append(getString(R.string.recipe_details_ingredients)).append("\n").append("\n");
        ArrayList<String> ingredients = mRecipeItem.getIngredients();
        for (String ingredient : ingredients) {
            shareText.append("\u2022").append(ingredient).append("\n");
        }
        shareText.append("\n").append("\n").append(getString(R.string.recipe_details_instruction)).append("\n").append("\n").append(mRecipeItem.getDirections()).append("\n").append("\n").append("\n");
        // The store link is built from the app's own package name, so it points to the installed
        // app's store page.
        shareText.append("Shared via ").append(getString(R.string.app_name)).append("(http://play.google.com/store/apps/details?id=").append(getActivity().getApplicationInfo().packageName).append(")");
        return shareText.toString();
    }

}
