/*
 * Main recipe-list screen. On first launch it shows a language-choice fragment and schedules the
 * recipe-of-the-day notification; otherwise it sets up the toolbar, the recipe list fragment, a
 * category spinner built from the language's asset JSON, and a navigation drawer. Selections from
 * the spinner and from the drawer both reach the list fragment through setCategory, and other
 * drawer positions start other screens. A banner chain runs on both paths: a Facebook banner
 * first, a JSON story ad fetched with Volley if that fails, and an AdMob banner if the JSON
 * request or its parsing fails.
 */
package com.torbenex.souprecipes.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.torbenex.souprecipes.Adapter.DrawerListAdapter;
import com.torbenex.souprecipes.Fragment.LanguageFragment;
import com.torbenex.souprecipes.Fragment.RecipeListFragment;
import com.torbenex.souprecipes.R;
import com.torbenex.souprecipes.Tools;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.kobakei.ratethisapp.RateThisApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to DrawerListAdapter as the listener, so drawer taps arrive in onItemClick.
 */
public class RecipeListActivity extends BaseActivity implements DrawerListAdapter.OnItemClickListener {

    public static final String TAG = "RecipeListActivity";
    public static final String FRAGMENT_TAG = "RecipeListFragment";
    private static final int JSON_ADS_REFRESH_CONTENT_INTERVAL = 60000;
    /**
     * Delay in milliseconds between swaps of the JSON ad's title and description: 3000 ms, so each
     * text shows for three seconds.
     */
    public static final int JSON_ADS_CHANGE_TEXT_INTERVAL = 3000;

    private RecyclerView mCategoriesView;
    /**
     * Spinner entries: the sorted categories plus the two fixed labels at the Tools spinner
     * indices. Stays null on first launch, and also when the asset array could not be read.
     */
    private List<String> mCategoriesList;
    private Spinner mSpinner;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private RecyclerView mDrawerRecyclerView;
    private String[] mDrawerStrings;
    private ArrayList<Integer> mDrawerImageIds;

    /**
     * Assigned only on the non-first-launch path; the spinner and drawer callbacks call into it.
     */
    private RecipeListFragment mRecipeListFragment;
    private LinearLayout rootView;
    private TextView mAdTitle, mAdDescription;
    private ImageView mAdImage, mImpressionPixel;
    private Handler mHandler;
    /**
     * True while the title is the text on show, so the next swap hides the title and brings in the
     * description.
     */
    private boolean isTitle = true;
    /**
     * Set by cancelAnimation so that a runnable already executing does not post itself again.
     */
    private boolean isStopAnimation = false;
    private String mAdUrl;
    private AdView mFacebookBanner;
    /**
     * True once a banner load has started since the last onPause, which keeps onResume from
     * loading a second banner right after onCreate.
     */
    private boolean isRefreshed;
    /**
     * Null until the JSON ad fails; a later successful JSON response destroys and hides it.
     */
    private com.google.android.gms.ads.AdView mGoogleBanner;
    /**
     * Single queue for the JSON ad and its two image requests; it is stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recipe_list);

        // Rate this App popup
        RateThisApp.Config config = new RateThisApp.Config(3, 19);
        // The library decides from these thresholds, together with the onStart reports below, when
        // the rate dialog is due.
        RateThisApp.init(config);

        // Initialize fields
        mAdTitle = (TextView) findViewById(R.id.json_ads_title);
        mAdDescription = (TextView) findViewById(R.id.json_ads_description);
        mHandler = new Handler();
        mRequestQueue = Volley.newRequestQueue(this);
        // Container of the JSON ad; the image and the impression pixel are looked up inside it,
        // and the whole container is the ad's click target.
        rootView = (LinearLayout) findViewById(R.id.json_ads_layout);
        mAdImage = (ImageView) rootView.findViewById(R.id.json_ads_image);
        mImpressionPixel = (ImageView)rootView.findViewById(R.id.json_ads_impr_pixel);

        // The flag is read again for newInstance; it is the same stored preference, so the
        // language fragment is built with the value just tested.
        if (isFirstTime()){
            LanguageFragment languageFragment =LanguageFragment.newInstance(isFirstTime());
            addFragment(languageFragment);
            Tools.setNotificationForRecipeOfTheDay(this);
        } else {
            // Toolbar, spinner and drawer are built only here, so on first launch
            // mRecipeListFragment, mSpinner, mDrawerLayout and mDrawerToggle all stay null.
            setupActionBar();
            mRecipeListFragment = RecipeListFragment.newInstance();
            addFragment(mRecipeListFragment);
            setupCategoriesSpinner();
            initializeDrawer();
        }

        // Runs on both paths and sets isRefreshed, so the onResume that follows onCreate skips the
        // reload.
        showFacebookBanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only true again after onPause, so returning from another screen gets a fresh banner.
        if (!isRefreshed){
            showFacebookBanner();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRefreshed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mFacebookBanner is always set in onCreate, so it is non-null here. The swap loop and the
        // Volley dispatchers are stopped along with the banner.
        mFacebookBanner.destroy();
        cancelAnimation();
        mRequestQueue.stop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports each start to the library before asking it whether the rate dialog should appear
        // now.
        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    // Setup Actionbar and Toolbar and dont show title in it
    private void setupActionBar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /**
     * Uses replace rather than add, and runs even when state is restored, so any fragment already
     * in the container is swapped for the new one. FRAGMENT_TAG lets it be found again by tag.
     */
    private void addFragment(Fragment fragment){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, fragment, FRAGMENT_TAG);
        ft.commit();
    }

    private void setupCategoriesSpinner() {

        // The asset file depends on the saved language position; a null array leaves the spinner
        // unset and mCategoriesList null.
        String fileName = Tools.getFileName(this, Tools.getLanguagePosition(this));
        JSONArray recipeArray = Tools.getJsonArrayFromAssets(this, fileName);
        if (recipeArray != null) {
            // Scroll assets json file to get recipe category
            Set<String> categorySet = new TreeSet<>();
            // A JSONException stops the scan at the faulty entry; categories collected before it
            // are still used.
            try {
                for (int i = 0; i < recipeArray.length(); i++) {
                    JSONObject recipe = recipeArray.getJSONObject(i);
                    String category = recipe.getString(Tools.CATEGORY_TAG);
                    categorySet.add(category);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(TAG, categorySet.toString());

            // add two strings on top of Spinner items
            mCategoriesList = new ArrayList<>(categorySet);
            // Inserted in this order, so the favorites index is counted with the all-recipes label
            // already in the list and the categories shifted right.
            mCategoriesList.add(Tools.ALL_RECIPES_ITEM_SPINNER_POSITION, getResources().getString(R.string.spinner_all_recipes));
            mCategoriesList.add(Tools.FAVORITE_ITEM_SPINNER_POSITION, getResources().getString(R.string.spinner_favorites));

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner, R.id.spinner, mCategoriesList);
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);

            mSpinner = (Spinner) findViewById(R.id.recipe_categories);
            // When the layout has no spinner, the action bar title is shown in its place.
            if (mSpinner != null) {
                mSpinner.setAdapter(spinnerAdapter);
                mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // The fragment receives the displayed text, including the two fixed
                        // labels. Android also calls this once for the spinner's initial
                        // selection.
                        mRecipeListFragment.setCategory(mCategoriesList.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else {
                ActionBar actionbar = getSupportActionBar();
                if (actionbar != null) {
                    actionbar.setDisplayShowTitleEnabled(true);
                }
            }
        }
    }

    /**
     * Fill the ArrayList<Integer> with the 7 icons of the Drawer Layout
     */
    private void initializeDrawableArray() {
        // Seven icons, in the drawer's display order; they are handed to DrawerListAdapter
        // together with the drawer_items strings.
        mDrawerImageIds = new ArrayList<>();
        mDrawerImageIds.add(R.drawable.ic_home_grey600_48dp);
        mDrawerImageIds.add(R.drawable.ic_heart_grey600_48dp);
        mDrawerImageIds.add(R.drawable.ic_cart_grey600_48dp);
        mDrawerImageIds.add(R.drawable.ic_rename_box_grey600_48dp);
        mDrawerImageIds.add(R.drawable.ic_settings_grey600_48dp);
        mDrawerImageIds.add(R.drawable.ic_silverware_fork_grey600_48dp);
        mDrawerImageIds.add(R.drawable.ic_send_grey600_48dp);
    }

    /**
     * Initialize the Drawer Layout with a recyclerView of items and icons
     */
    private void initializeDrawer() {
        // get string array with items names
        mDrawerStrings = getResources().getStringArray(R.array.drawer_items);
        // get icons for each item
        initializeDrawableArray();

        // draw items in Drawer Layout with a RecyclerView
        DrawerListAdapter drawerAdapter = new DrawerListAdapter(this, mDrawerStrings, mDrawerImageIds, this);
        mDrawerRecyclerView = (RecyclerView) findViewById(R.id.drawer);
        mDrawerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mDrawerRecyclerView.setAdapter(drawerAdapter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Drawer Layout initialization
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the toolbar's navigation icon to the drawer; app_name serves as both the open and
        // the close description.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);

        // let the toggle follow the drawer's open/close events
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Null check because the drawer is built only when it is not the first launch; syncState
        // aligns the icon with the drawer's restored state.
        if (mDrawerToggle != null){
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can update its icon after a configuration change.
        if (mDrawerToggle != null){
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Handle click events in DrawerList
     * @param position index of the items
     */
    @Override
    public void onItemClick(int position) {
        // Positions 1 to 7 are handled; any other position matches no case and does nothing. Cases
        // 3 to 7 start a screen and leave the drawer open.
        switch (position) {
            case 1:
                // Sets the category directly as well, because setSelection fires the spinner
                // listener only when the position changes.
                mRecipeListFragment.setCategory(mCategoriesList.get(Tools.ALL_RECIPES_ITEM_SPINNER_POSITION));
                mDrawerLayout.closeDrawers();
                mSpinner.setSelection(Tools.ALL_RECIPES_ITEM_SPINNER_POSITION);
                break;

            case 2:
                mDrawerLayout.closeDrawers();
                // Relies on the spinner listener to pass the favorites label on to the fragment.
                mSpinner.setSelection(Tools.FAVORITE_ITEM_SPINNER_POSITION);
                break;

            case 3:
                Intent listActivityIntent = new Intent(this, ShoppingListActivity.class);
                startActivity(listActivityIntent);
                break;

            case 4:
                Intent reviewActivityIntent = new Intent(this, ReviewActivity.class);
                startActivity(reviewActivityIntent);
                break;

            case 5:
                Intent settingsIntent = new Intent(RecipeListActivity.this, SettingsActivity.class);
                startActivity(settingsIntent);
                break;

            case 6:
                Intent moreRecipesIntent = new Intent(RecipeListActivity.this, MoreRecipesActivity.class);
                startActivity(moreRecipesIntent);
                break;

            case 7:
                Intent submitRecipeIntent = new Intent(RecipeListActivity.this, SubmitRecipeActivity.class);
                startActivity(submitRecipeIntent);
                break;
        }
    }

    public boolean isFirstTime() {

        SharedPreferences sharedPreferences = getSharedPreferences(Tools.SHARED_PREFS_SETTINGS, Context.MODE_PRIVATE);
        // Defaults to true when the key is absent, so a fresh install counts as a first launch
        // until false is stored under this key.
        return sharedPreferences.getBoolean(Tools.SHARED_PREFS_IS_FIRST_LAUNCH, true);
    }

    /**
     * Picks the height from the isTablet bool resource: 90 dp banners on tablets, 50 dp otherwise.
     */
    public void showFacebookBanner() {
        isRefreshed = true;
        AdSize adSize;
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            adSize = AdSize.BANNER_HEIGHT_90;
        } else {
            adSize = AdSize.BANNER_HEIGHT_50;
        }

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
        // The banner of an earlier resume makes way for the new one
        if (mFacebookBanner != null) {
            adViewContainer.removeView(mFacebookBanner);
            mFacebookBanner.destroy();
        }
        mFacebookBanner = new AdView(this, getResources().getString(R.string.facebook_placement_id), adSize);

        adViewContainer.addView(mFacebookBanner);

        // Only the error callback is handled: it starts the JSON fallback, then destroys the
        // failed banner.
        mFacebookBanner.setAdListener(new AbstractAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                showJsonBanner();
                Log.d(TAG, adError.toString());
                mFacebookBanner.destroy();
            }
        });

        mFacebookBanner.loadAd();

    }

    /**
     * Cancels any running swap loop first, so only one chain of mAnimateRunnable is ever posted.
     * The POST body is built from getParams.
     */
    private void showJsonBanner() {
        final String url = "https://medea.io/v2/getStory/";
        cancelAnimation();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.valueOf(response));
                try {
                    // A JSON ad that arrives after the AdMob fallback replaces it.
                    if (mGoogleBanner != null) {
                        mGoogleBanner.destroy();
                        mGoogleBanner.setVisibility(View.GONE);
                    }

                    JSONObject responseObject = new JSONObject(response);
                    // getString throws when a key is missing, which sends control to the catch
                    // block and the AdMob banner; text already set by then stays.
                    mAdTitle.setText(responseObject.getString(Tools.ADS_TITLE));
                    mAdDescription.setText(responseObject.getString(Tools.ADS_DESC));
                    // Places the description one and a half heights below, in whole pixels: a
                    // height of 41 gives 41 + 20 = 61.
                    mAdDescription.setTranslationY(mAdDescription.getHeight() + mAdDescription.getHeight()/ 2);
                    fillAdImage(responseObject.getString(Tools.ADS_STORY_IMAGE));
                    fillAdImpressionImage(responseObject.getString(Tools.IMPRESSION_PIXEL_AD));
                    String adUrl = responseObject.getString(Tools.ADS_SPONSOR_URL);
                    if (!adUrl.startsWith("http://") && !adUrl.startsWith("https://")) {
                        adUrl = "http://" + adUrl;
                    }
                    // The click listener reads this field when tapped, so a later response also
                    // changes where an existing listener goes.
                    mAdUrl = adUrl;
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdUrl));
                            startActivity(i);
                        }
                    });
                    rootView.setVisibility(View.VISIBLE);
                    // The first swap happens 3000 ms after the ad is shown.
                    startAnimation();

                } catch (JSONException e) {
                    e.printStackTrace();
                    showGoogleBanner();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showGoogleBanner();
                Log.d(TAG, String.valueOf(error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Log.d(TAG, "getParams");

                // Volley calls this when it encodes the POST body, sending these entries as form
                // fields together with the system user agent.
                TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String uuid = tManager.getDeviceId();
                String ua = System.getProperty("http.agent");
                String keyphrase = "recipes";
                Map<String, String> params = new HashMap<>();
                params.put("pid", "YOUR_PUBLISHER_ID");
                params.put("ua", ua);
                params.put("keyphrase", keyphrase);
                params.put("uuid", uuid);

                Log.d(TAG, String.valueOf(params));
                return params;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // Replaces the error with one whose message is the response body, decoded in the
                // default charset, so the log shows the server's reply.
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    volleyError = new VolleyError(new String(volleyError.networkResponse.data));
                }
                return volleyError;
            }
        };

        mRequestQueue.add(request);

    }

    private void fillAdImpressionImage(String image_url) {
        // Max width and height 0 leave the bitmap unscaled; a failure is only logged and leaves
        // the pixel view unchanged.
        ImageRequest imageRequest = new ImageRequest(image_url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                mImpressionPixel.setImageBitmap(response);
            }
        }, 0, 0, null, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, error.toString());
            }
        });
        mRequestQueue.add(imageRequest);
    }

    private void fillAdImage(String image_url){
        // Same request shape as the impression pixel; on failure the previous image stays.
        ImageRequest imageRequest = new ImageRequest(image_url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                mAdImage.setImageBitmap(response);
            }
        }, 0, 0, null, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, error.toString());
            }
        });
        mRequestQueue.add(imageRequest);
    }

    /**
     * The view comes from the layout and is made visible only in onAdLoaded; the ad request
     * carries the test device id from resources.
     */
    private void showGoogleBanner() {
        mGoogleBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);

        // Create an ad request with the test device registered.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.admob_test_device_id))
                .build();

        // Start loading the ad in the background.
        mGoogleBanner.loadAd(adRequest);

        // Set an AdListener.
        mGoogleBanner.setAdListener( new AdListener() {
            @Override
            public void onAdLoaded() {
                mGoogleBanner.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Each run swaps the text once and reposts itself unless stopped, giving a loop with a
     * three-second period on the main thread.
     */
    private Runnable mAnimateRunnable = new Runnable() {
        @Override
        public void run() {
            animateText();
            Log.d(TAG, "Handler: delayed "+ isTitle);
            if (!isStopAnimation) {
                startAnimation();
            }
        }
    };

    public void startAnimation() {
        mHandler.postDelayed(mAnimateRunnable, JSON_ADS_CHANGE_TEXT_INTERVAL);
        // Cleared after posting; both happen on the main thread, so no run can slip in between.
        isStopAnimation = false;
    }

    public void cancelAnimation() {
        // Setting the flag covers a run already in progress, and removeCallbacks drops the one
        // still pending.
        isStopAnimation = true;
        mHandler.removeCallbacks(mAnimateRunnable);
    }

    /**
     * The outgoing text slides up by its own height; the incoming one starts 1.5 heights below and
     * animates to an absolute y of 1 px, e.g. a height of 40 starts at translation 60. The
     * description becomes visible only here.
     */
    private void animateText() {
        if (isTitle) {
            //hide title, show description
            mAdTitle.animate().translationY(-mAdTitle.getHeight());
            mAdDescription.setVisibility(View.VISIBLE);
            mAdDescription.setTranslationY(mAdDescription.getHeight() + mAdDescription.getHeight() / 2);
            mAdDescription.animate().y(1.0f);
            isTitle = false;
        } else {
            //hide description, show title
            mAdDescription.animate().translationY(-mAdDescription.getHeight());
            mAdTitle.setVisibility(View.VISIBLE);
            mAdTitle.setTranslationY(mAdTitle.getHeight() + mAdTitle.getHeight() / 2);
            mAdTitle.animate().y(1.0f);
            isTitle = true;
        }
    }
}
