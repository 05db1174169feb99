/*
 * Runs the first launch under Robolectric with empty preferences, so the recipe list screen opens
 * on the language chooser. It checks the two languages and how the adapter binds the check, then
 * picks the second language and confirms. It expects a scheduled alarm and a restart of the recipe
 * list. Starting that intent gives the recipe names of the second language, in order.
 */
package com.torbenex.souprecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torbenex.souprecipes.Activity.RecipeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    @Test
    public void firstLaunchShowsLanguagesThenRecipesOfTheChosenOne() {
        RecipeListActivity first = Robolectric.buildActivity(RecipeListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView languages = (RecyclerView) first.findViewById(R.id.language_list);
        assertEquals(2, languages.getAdapter().getItemCount());
        assertEquals("Deutsch", ((TextView) languages.getChildAt(1).findViewById(R.id.language_text)).getText().toString());
        // The checked row, bound anew to another language, shows no check
        View english = languages.getChildAt(0);
        // Binding row 0's holder to position 1 must clear its radio button, so a recycled row
        // never keeps another row's check; it is bound back to 0 before the click.
        languages.getAdapter().bindViewHolder(languages.getChildViewHolder(english), 1);
        assertFalse(((RadioButton) english.findViewById(R.id.language_radioButton)).isChecked());
        languages.getAdapter().bindViewHolder(languages.getChildViewHolder(english), 0);
        languages.getChildAt(1).performClick();
        first.findViewById(R.id.language_ok).performClick();

        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // An alarm is scheduled by the time the confirmation returns.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(RecipeListActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records the started intent without running it, so the test builds the next
        // activity from it.
        RecipeListActivity list = Robolectric.buildActivity(RecipeListActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView recipes = (RecyclerView) list.findViewById(R.id.recipe_list);
        List<String> names = AppHost.shownRecipes(recipes);
        assertEquals(Arrays.asList("Erbsensuppe", "Gulaschsuppe", "Hühnersuppe", "Kürbissuppe",
                "Linsensuppe mit Würstchen", "Tomatensuppe"), names);
    }
}
