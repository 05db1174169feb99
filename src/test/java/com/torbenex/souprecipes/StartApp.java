package com.torbenex.souprecipes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbenex.souprecipes.Activity.RecipeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * Starts the app (not a test; README: mvn test -Dtest=StartApp): the launcher screen as a first
 * launch shows it, then the recipe list in the language -Dlanguage=N (0 English, 1 German).
 */
@RunWith(RobolectricTestRunner.class)
// The JVM's own TLS: Conscrypt has no native library for every machine
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        RecipeListActivity first = Robolectric.buildActivity(RecipeListActivity.class).setup().get();
        AppHost.idle();
        print("First launch", first.getWindow().getDecorView());

        RecipeListActivity list = AppHost.launch(Integer.getInteger("language", 0));
        print("Recipe list", list.getWindow().getDecorView());
    }

    private static void print(String title, View root) {
        System.out.println("== " + title + " ==");
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
