package com.torbenex.souprecipes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.torbenex.souprecipes.Activity.RecipeListActivity;
import com.torbenex.souprecipes.Adapter.RecipeListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Joins the app as a phone would under Robolectric: the stand-in server, the start after the first
 * launch, and the main looper.
 */
public final class AppHost {

    private static StandInServer sServer;

    // Starts the stand-in server once and points the JVM's proxies at it (surefire sets the trust store)
    public static StandInServer startServer() throws Exception {
        if (sServer == null) {
            sServer = new StandInServer(0, new File("target/standin/server.p12"),
                    new File("stubs/server/data"), new File("target/standin/uploads"));
            String port = String.valueOf(sServer.getPort());
            for (String scheme : new String[]{"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", port);
            }
        }
        return sServer;
    }

    // Starts the recipe list as it starts once the first launch chose this language
    public static RecipeListActivity launch(int language) {
        return start(language).get();
    }

    public static ActivityController<RecipeListActivity> start(int language) {
        RuntimeEnvironment.getApplication().getSharedPreferences(Tools.SHARED_PREFS_SETTINGS, Context.MODE_PRIVATE)
                .edit().putBoolean(Tools.SHARED_PREFS_IS_FIRST_LAUNCH, false)
                .putInt(Tools.SHARED_PREFS_POSITION, language).commit();
        ActivityController<RecipeListActivity> controller = Robolectric.buildActivity(RecipeListActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Idles the main looper until the condition holds, for answers that come over the network
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    public static List<String> shownRecipes(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (RecipeItem item : ((RecipeListAdapter) list.getAdapter()).getRecipesDataset()) {
            names.add(item.getName());
        }
        return names;
    }
}
