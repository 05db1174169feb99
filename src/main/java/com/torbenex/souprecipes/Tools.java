/*
 * Static helpers shared by the recipe screens, settings and alarm receivers. Recipes are read from
 * a per-language JSON asset, sorted by name and turned into RecipeItem lists. Favorites are kept
 * as one semicolon-joined string in the "shared_favourites" preferences file. Shopping-list rows
 * are queried from a SQLite table, and daily reminders are scheduled with AlarmManager from times
 * of day saved in the "settings" preferences. Interstitial ads are shown only after a per-screen
 * counter, kept in its own preferences file, reaches a target.
 */
package com.torbenex.souprecipes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.torbenex.souprecipes.Receiver.RecipeOfTheDayReceiver;
import com.torbenex.souprecipes.Receiver.ShoppingReminderReceiver;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members. The string constants are preference keys and JSON field names shared
 * by readers and writers, so changing a value orphans data already stored under the old one.
 */
public final class Tools {
    public static final String TAG = "Tools";

    public static final int NUMBER_OF_ADS = 5;
    public static final int SPACE_BETWEEN_ADS = 10;

    public static final int ALL_RECIPES_ITEM_SPINNER_POSITION = 0;
    public static final int FAVORITE_ITEM_SPINNER_POSITION = 1;

    /**
     * JSON field names read by getDataSetForAdapter and sortJsonArray. A recipe object lacking any
     * of them throws JSONException and is skipped.
     */
    public final static String DIRECTIONS_TAG = "directions";
    public final static String INGREDIENTS_TAG = "ingredients";
    public final static String NAME_TAG = "name";
    public final static String SOURCE_TAG = "source";
    public final static String STATUS_TAG = "status";
    public final static String CATEGORY_TAG = "category";
    public final static String SOURCE_NAME_TAG = "source_name";
    public final static String IMAGE_TAG = "image";
    public final static String SUMMARY_TAG = "summary";

    public final static String RECIPE_ITEM_AD = "Ads";
    public final static String ADS_STORY_IMAGE = "story_image";
    public final static String ADS_TITLE = "title";
    public final static String ADS_DESC = "desc";
    public final static String IMPRESSION_PIXEL_AD = "impr_pixel";
    public final static String ADS_SPONSOR_URL = "sponsor_url";

    public static final String INGREDIENTS_JSON_ARRAY = "ingredients_array";
    public static final String CHOOSED_RECIPE = "choosed_recipe";
    public static final String RELATED_RECIPES = "related_recipes";
    /**
     * Key of the favorites string inside the SHARED_PREFS_FAVORITES file, used by every favorites
     * method below.
     */
    public static final String FAVORITES = "favorites";

    /**
     * Has the same value as FAVORITES.
     */
    public static final String DRAWER_FAVORITES = "favorites";

    public static final String PIDL = "YOUR_PLACEMENT_ID";
    public static final String PIDD = "YOUR_PLACEMENT_ID";

    public static final String SHARED_PREFS_IS_FIRST_LAUNCH = "isFirstLaunch";
    public static final String SHARED_PREFS_FAVORITES = "shared_favourites";
    public static final String SHARED_PREFS_SETTINGS = "settings";
    /**
     * Despite its value, this key holds the selected language index read by getLanguagePosition.
     */
    public static final String SHARED_PREFS_POSITION = "title";
    /**
     * The time keys hold epoch milliseconds read by getSavedTime. Only their time of day matters
     * once getNextTime rolls them forward.
     */
    public static final String SHARED_PREFS_RECIPE_OF_THE_DAY_TIME = "recipe_time";
    public static final String SHARED_PREFS_RECIPE_OF_THE_DAY_CHECKBOX_STATE = "recipe_state";
    public static final String SHARED_PREFS_SHOPPING_REMINDER_TIME = "shopping_time";
    public static final String SHARED_PREFS_SHOPPING_REMINDER_CHECKBOX_STATE = "shopping_state";
    public static final String BUNDLE_CHECKBOX = "checkbox";
    public static final String BUNDLE_DATE = "date";
    public static final String BUNDLE_WHICH = "which";

    public static final String IMAGE_FOLDER_NAME = "images";

    /**
     * Name of a separate preferences file. Each counter key below keeps its own impression count
     * for showInterstitialIfNeeded.
     */
    public static final String SHARED_PREFS_INTERSTITIAL = "interstitial";
    public static final String SHARED_PREFS_INTERSTITIAL_RECIPE_DETAILS_COUNTER = "counter_details";
    public static final String SHARED_PREFS_INTERSTITIAL_FAVORITES_COUNTER = "counter_favorites";
    public static final String SHARED_PREFS_INTERSTITIAL_SHOPPING_LIST_COUNTER = "counter_shopping";

    public static final int RELATED_RECIPES_QTY = 3;

    public static final int TARGET_IMPRESSIONS = 3;

    // Read JSON file from assets folder and return it as a JSONArray
    public static JSONArray getJsonArrayFromAssets(Context context, String filename) {
        // Returns null if the asset can't be opened or parsed. The failure is only printed.
        String json = null;
        JSONArray dataset = null;
        try {

            InputStream is = context.getAssets().open(filename);

            // The buffer is sized from available(), and a single read call fills it with the file
            // content.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

            // Drop characters at or above 65000 before parsing
            StringBuilder properString = new StringBuilder("");
            char[] utf8 = json.toCharArray();
            for (int i = 0; i < utf8.length; i++) {
                // Compares UTF-16 code units. For example, a leading U+FEFF (65279) is removed,
                // while 'é' (233) and ordinary ASCII are kept.
                if (utf8[i] < 65000)
                    properString.append(utf8[i]);
            }
            dataset = new JSONArray(properString.toString());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        // Logs 0 when parsing failed and dataset is still null.
        Log.d(TAG, "Size: " + ((dataset != null) ? dataset.length() : 0));
        return dataset;
    }

    // Return all data needed for adapter by parsing JSON and putting it to the ArrayList<RecipeItem>
    public static ArrayList<RecipeItem> getDataSetForAdapter(Context context) {
        // The stored language index selects the asset file name from the settings_language_file
        // resource array.
        String filename = getFileName(context, getLanguagePosition(context));
        JSONArray dataset = getJsonArrayFromAssets(context, filename);

        // Sorting first makes the returned list alphabetical by name, in the order sortJsonArray
        // defines.
        dataset = sortJsonArray(dataset);
        ArrayList<RecipeItem> list = new ArrayList<>();
        // A recipe missing a required key is dropped with a stack trace, so the list can be
        // shorter than the JSON array.
        for (int i = 0; i < dataset.length(); i++) {
            try {
                RecipeItem item = new RecipeItem();
                JSONObject jsonObject = dataset.getJSONObject(i);
                ArrayList<String> ingredientsArray = new ArrayList<>();
                // ingredients must be a JSON array, and each element is cast to String.
                JSONArray ingredients = jsonObject.getJSONArray(INGREDIENTS_TAG);
                for (int j = 0; j < ingredients.length(); j++) {
                    ingredientsArray.add((String) ingredients.get(j));
                }
                item.setSource(jsonObject.getString(SOURCE_TAG));
                item.setSourceName(jsonObject.getString(SOURCE_NAME_TAG));
                item.setStatus(jsonObject.getString(STATUS_TAG));
                item.setCategory(jsonObject.getString(CATEGORY_TAG));
                item.setName(jsonObject.getString(NAME_TAG));
                item.setImage(jsonObject.getString(IMAGE_TAG));
                item.setDirections(jsonObject.getString(DIRECTIONS_TAG));
                item.setIngredients(ingredientsArray);
                list.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    // Sort json array by name
    public static JSONArray sortJsonArray(JSONArray unsortedJsonArray) {
        // Entries that are not JSON objects throw JSONException here and are left out of the
        // result.
        List<JSONObject> jsonList = new ArrayList<>();
        for (int i = 0; i < unsortedJsonArray.length(); i++) {
            try {
                jsonList.add(unsortedJsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // String.compareTo orders by UTF-16 code unit and is case-sensitive. For example,
        // "Zucchini" sorts before "apple" because 'Z' (90) < 'a' (97).
        Collections.sort(jsonList, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                String s1 = null;
                String s2 = null;
                try {
                    s1 = lhs.getString(NAME_TAG);
                    s2 = rhs.getString(NAME_TAG);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                assert s1 != null;
                assert s2 != null;
                return s1.compareTo(s2);
            }
        });
        // Builds a new array from the sorted objects and leaves the input array unchanged.
        return new JSONArray(jsonList);
    }

    // Get bitmap file from assets
    public static Bitmap getBitmapFromAssets(Context context, String filename) {
        // Returns the decoded bitmap. BitmapFactory returns null when the data can't be decoded.
        AssetManager assetManager = context.getAssets();

        InputStream istr = null;
        try {
            istr = assetManager.open(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the asset could not be opened, istr is null and this decodes from a null stream. The
        // stream is closed once decoded.
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        try {
            if (istr != null) istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Appends the item after a ';' separator. For example, "A" then "B" stores "A;B". No duplicate
     * check is made, so adding "A" twice stores "A;A". Returns true in every case.
     */
    public static boolean addFavoriteItem(Activity activity, String item) {
        String favorites = Tools.getStringFromPreferences(activity, null, FAVORITES);
        // With nothing stored yet, the item becomes the whole string without a leading separator.
        if (favorites != null)
            favorites = favorites + ';' + item;
        else
            favorites = item;
        return Tools.putStringInPreferences(activity, favorites, FAVORITES);
    }

    /**
     * Example: with "A;B;A" stored, removing "A" stores "B". Removing the only entry leaves an
     * empty list, so null is written.
     */
    public static boolean removeItemFromFavorite(Activity activity, String item) {
        String favorites = Tools.getStringFromPreferences(activity, null, FAVORITES);
        if (favorites != null) {
            // Removes the whole entries equal to the item, and their separators
            ArrayList<String> list = new ArrayList<>(Arrays.asList(convertStringToArray(favorites)));
            list.removeAll(Collections.singleton(item));
            // Writing null through putString removes the key in SharedPreferences, so the next add
            // starts a fresh string.
            favorites = list.isEmpty() ? null : TextUtils.join(";", list);
        }
        return Tools.putStringInPreferences(activity, favorites, FAVORITES);
    }

    /**
     * With nothing stored, this returns a one-element array holding "" rather than an empty array.
     * Callers always get at least one element.
     */
    public static String[] getFavoriteList(Activity activity) {
        return convertStringToArray(getStringFromPreferences(activity, null, FAVORITES));
    }

    /**
     * Argument order is value then key. apply() updates the in-memory preferences at once and
     * writes to disk in the background. The method returns true without checking the write.
     */
    private static boolean putStringInPreferences(Activity activity, String title, String key) {
        SharedPreferences sharedPref = activity.getSharedPreferences(
                SHARED_PREFS_FAVORITES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(key, title);
        editor.apply();
        return true;
    }

    /**
     * Reads from the same favorites preferences file that putStringInPreferences writes. defValue
     * is returned when the key is absent.
     */
    public static String getStringFromPreferences(Activity activity, String defValue, String key) {
        SharedPreferences sharedPref = activity.getSharedPreferences(
                SHARED_PREFS_FAVORITES, Context.MODE_PRIVATE);
        return sharedPref.getString(key, defValue);
    }

    /**
     * String.split drops trailing empty strings but keeps inner ones. For example, "A;;B" gives
     * ["A","","B"], and "A;" gives ["A"].
     */
    private static String[] convertStringToArray(String str) {
        return (str != null) ? str.split(";") : new String[]{""};
    }

    public static boolean isItemInFavorites(Activity activity, String itemText) {
        boolean doesFavoritesContainText = false;
        String[] favoritesList = Tools.getFavoriteList(activity);
        // An empty itemText matches when no favorites are stored, because the list is then [""].
        for (String favorite : favoritesList) {
            // Only exact whole-entry matches count.
            if (favorite.equals(itemText)) {
                doesFavoritesContainText = true;
                break;
            }
        }
        return doesFavoritesContainText;
    }

    /**
     * Keeps the input order. The match is exact and case-sensitive, so "Soup" and "soup" are
     * different categories.
     */
    public static ArrayList<RecipeItem> categoryFilter(ArrayList<RecipeItem> list, String category) {
        ArrayList<RecipeItem> filteredList = new ArrayList<>();
        for (RecipeItem item : list) {
            String itemCategory = item.getCategory();
            if (itemCategory.equals(category))
                filteredList.add(item);
        }
        return filteredList;
    }

    /**
     * Returns every shopping_list row in unspecified order. The caller owns the cursor and should
     * close it.
     */
    public static Cursor getIngredientsList(SQLiteDatabase db) {
        String[] columns = {
                "title",
                "ingredients",
                "checked_ingredients"
        };
        return db.query("shopping_list", columns, null, null, null, null, null);
    }

    /**
     * Only rows whose title equals the recipe exactly are returned.
     */
    public static Cursor getIngredientsByRecipe(SQLiteDatabase db, String recipe) {
        String[] columns = {
                "ingredients",
                "checked_ingredients"
        };

        String selection = "title = ?";

        // Specify arguments in placeholder order.
        String[] selectionArgs = {recipe};

        // The recipe is bound as an argument, so quotes in a recipe name don't alter the SQL text.
        return db.query("shopping_list", columns, selection, selectionArgs, null, null, null);
    }

    /**
     * Defaults to 0, the first entry of the language resource arrays, when no language was saved.
     */
    public static int getLanguagePosition(Context context) {
        return context.getSharedPreferences(
                Tools.SHARED_PREFS_SETTINGS, Context.MODE_PRIVATE)
                .getInt(Tools.SHARED_PREFS_POSITION, 0);
    }

    /**
     * Index into settings_language_file. getAbbreviation indexes settings_language_abbreviation
     * with the same position, so the two arrays must stay parallel. An index past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getFileName(Context context, int position) {
        String[] nameArray = context.getResources().getStringArray(R.array.settings_language_file);
        return nameArray[position];
    }

    public static String getAbbreviation(Context context, int position) {
        String[] nameArray = context.getResources().getStringArray(R.array.settings_language_abbreviation);
        return nameArray[position];
    }

    /**
     * The default keeps today's date and the current seconds and milliseconds, and only sets the
     * hour and minute. For example, at 09:12:34.567 it is today 16:00:34.567. A stored value for
     * which always wins.
     */
    public static long getSavedTime(Context context, String which) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 16);
        cal.set(Calendar.MINUTE, 0);
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Tools.SHARED_PREFS_SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(which, cal.getTimeInMillis());
    }

    // The first moment from now on at the time of day of the saved time
    private static long getNextTime(long savedTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(savedTime);
        // Adds whole local days until the time is strictly after now, keeping the wall-clock time
        // across DST changes. Example: saved at 16:00 three days ago with now at 18:00 gives four
        // additions and ends at tomorrow 16:00. A very old saved time loops once per elapsed day.
        while (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        return cal.getTimeInMillis();
    }

    /**
     * id is both the PendingIntent request code and the notification id. Posting again with the
     * same id replaces the shown notification, and FLAG_UPDATE_CURRENT gives the existing
     * PendingIntent the new intent's extras.
     */
    public static void showNotification(Context context, int id, String title, String text, Intent intent) {
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // setAutoCancel dismisses the notification when it is tapped.
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_silverware_fork_grey600_48dp)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    public static void setNotificationForRecipeOfTheDay(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(context, RecipeOfTheDayReceiver.class);
        // Request code 0 is shared with the shopping reminder, but the intents target different
        // receiver classes, so they don't match each other. FLAG_CANCEL_CURRENT discards any
        // existing equal PendingIntent before creating this one.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Remove any existing alarms and schedule a new one
        alarmManager.cancel(broadcast);

        // Must be called again after the saved time changes, because the running alarm keeps its
        // old start time.
        long date = getNextTime(Tools.getSavedTime(context, SHARED_PREFS_RECIPE_OF_THE_DAY_TIME));

        // The first alarm fires at the next such time of day. After that it repeats about once a
        // day.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, date, AlarmManager.INTERVAL_DAY, broadcast);
    }

    public static void cancelRecipeOfTheDayNotification(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, RecipeOfTheDayReceiver.class);
        // Builds an intent equal to the scheduled one (same receiver class and request code 0),
        // which AlarmManager.cancel needs to find the alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

        // Remove any existing alarms
        am.cancel(pi);
    }

    public static void setShoppingReminderNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(context, ShoppingReminderReceiver.class);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Remove any existing alarms and schedule a new one
        alarmManager.cancel(broadcast);

        // Same scheduling scheme as the recipe of the day, using the shopping reminder time key
        // and receiver.
        long date = getNextTime(getSavedTime(context, SHARED_PREFS_SHOPPING_REMINDER_TIME));

        Date d = new Date(date);
        Log.d(TAG, "Shopping reminder notification");
        Log.d(TAG, "Date: " + d);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, date, AlarmManager.INTERVAL_DAY, broadcast);
    }

    public static void cancelShoppingReminderNotification(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, ShoppingReminderReceiver.class);
        // Must match the intent and request code used in setShoppingReminderNotification, or the
        // alarm stays scheduled.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

        // Remove any existing alarms
        am.cancel(pi);
    }

    private static void requestNewInterstitial(Context context, InterstitialAd interstitialAd) {
        // Marks the device whose id is in the admob_test_device_id resource as a test device for
        // this request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(context.getResources().getString(R.string.admob_test_device_id))
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Creates a new InterstitialAd on each call. The counter advances only when a load succeeds,
     * so failed loads leave it unchanged.
     */
    public static void showInterstitialIfNeeded(final Context context, final String whichCounter, final int targetImpressions) {

        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading again after the ad closes fires onAdLoaded once more, and that load also
                // advances the counter.
                requestNewInterstitial(context, interstitialAd);
            }

            @Override
            public void onAdLoaded() {
                SharedPreferences interstitialPreferences = context.getSharedPreferences(SHARED_PREFS_INTERSTITIAL, Context.MODE_PRIVATE);
                // A missing counter starts at target-1. Trace with target 3: the first load reads
                // 2 and stores 3, and the second load reads 3, shows the ad and stores 0. After
                // that, loads store 1, 2 and 3, and the ad shows on every fourth load.
                int numberOfImpressions = interstitialPreferences.getInt(whichCounter, targetImpressions-1);
                SharedPreferences.Editor editor = interstitialPreferences.edit();
                Log.d(TAG, "Number of impressions " + whichCounter + " : " + numberOfImpressions);
                // Exact equality is tested, so the counter must pass through the target value for
                // the ad to show.
                if (numberOfImpressions == targetImpressions) {
                    interstitialAd.show();
                    editor.putInt(whichCounter, 0);
                    editor.apply();
                } else {
                    numberOfImpressions++;
                    editor.putInt(whichCounter, numberOfImpressions);
                    editor.apply();
                }
            }
        });

        requestNewInterstitial(context, interstitialAd);
    }
}
