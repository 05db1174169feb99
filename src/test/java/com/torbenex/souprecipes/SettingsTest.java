/*
 * Robolectric tests for the settings screen and the two daily notifications it controls. Each test
 * drives real activities by clicking their views, then reads the shadowed AlarmManager and
 * NotificationManager to see the effect. alarmFor links the two halves: it finds the scheduled
 * alarm that belongs to a receiver, both to check how it was scheduled and to fire it in
 * fireAndTap. The first test depends on the switch state outliving one SettingsActivity, because a
 * second instance must read back what the first one stored.
 */
package com.torbenex.souprecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.torbenex.souprecipes.Activity.RecipeDetailsActivity;
import com.torbenex.souprecipes.Activity.RecipeListActivity;
import com.torbenex.souprecipes.Activity.SettingsActivity;
import com.torbenex.souprecipes.Activity.ShoppingListActivity;
import com.torbenex.souprecipes.Receiver.RecipeOfTheDayReceiver;
import com.torbenex.souprecipes.Receiver.ShoppingReminderReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Every system service in these tests is looked up from this application context, so the
     * alarms and notifications that the activities create are the ones inspected here.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();

    /**
     * Matches each scheduled PendingIntent's saved intent against the receiver's full class name
     * and returns the first match, or null when none is scheduled; null is how a switched-off
     * alarm is detected.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    private SettingsActivity openSettings() {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are live before any click.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppHost.idle();
        return settings;
    }

    @Test
    public void timesAndSwitchesSetTheirAlarmsAndKeepTheirState() {
        SettingsActivity settings = openSettings();
        // Each row holds a time layout id, a time text id and a checkbox id; row i belongs to
        // receivers[i].
        int[][] rows = {{R.id.recipe_of_the_day_time_layout, R.id.recipe_of_the_day_time_text, R.id.recipe_of_the_day_checkbox},
                {R.id.shopping_reminder_time_layout, R.id.shopping_reminder_time_text, R.id.shopping_reminder_checkbox}};
        Class<?>[] receivers = {RecipeOfTheDayReceiver.class, ShoppingReminderReceiver.class};
        for (int i = 0; i < 2; i++) {
            // The regex accepts a 12-hour "4:00 PM" with any separator character, or a 24-hour
            // "16:00", so the default time passes under either clock format.
            assertTrue(((TextView) settings.findViewById(rows[i][1])).getText().toString().matches("4:00.PM|16:00"));

            // Midnight has passed today, so the alarm is first due tomorrow
            settings.findViewById(rows[i][0]).performClick();
            AppHost.idle();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // 0,0 is 00:00; the three patterns below are the forms midnight can take in 12- or
            // 24-hour text.
            picker.updateTime(0, 0);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.idle();
            assertTrue(((TextView) settings.findViewById(rows[i][1])).getText().toString().matches("12:00.AM|00:00|0:00"));
            long due = alarmFor(receivers[i]).getTriggerAtMs();
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(due);
            // Midnight is the only 00:00 in the next 24 hours, so a trigger after now but less
            // than a day ahead must be the coming one; at 10:30, for example, it is 13.5 hours
            // away.
            assertTrue(due > System.currentTimeMillis() && due < System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
            // Hour times 60 plus minute is 0 only at exactly 00:00 local time.
            assertEquals(0, time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE));

            CheckBox state = (CheckBox) settings.findViewById(rows[i][2]);
            // Picking a time leaves the row's switch on, so unchecking it next must cancel the
            // alarm just set.
            assertTrue(state.isChecked());
            state.performClick();
            assertNull(alarmFor(receivers[i]));
        }

        // A fresh activity reads the stored switches, so two unchecked boxes show that turning a
        // switch off persists.
        settings = openSettings();
        for (int[] row : rows) {
            assertFalse(((CheckBox) settings.findViewById(row[2])).isChecked());
        }
        ((CheckBox) settings.findViewById(R.id.shopping_reminder_checkbox)).performClick();
        // Turning the switch on again schedules the alarm without the time picker.
        assertNotNull(alarmFor(ShoppingReminderReceiver.class));
    }

    @Test
    public void anotherLanguageShowsItsRecipesAndCategories() {
        AppHost.launch(0);
        SettingsActivity settings = openSettings();
        // After launch(0) the settings screen is expected to show "EN".
        assertEquals("EN", ((TextView) settings.findViewById(R.id.language_abbreviation)).getText().toString());
        settings.findViewById(R.id.language_layout).performClick();
        AppHost.idle();
        RecyclerView languages = (RecyclerView) settings.findViewById(R.id.language_list);
        // The second language row is expected to be German, as the category and recipe names
        // checked below require.
        languages.getChildAt(1).performClick();
        settings.findViewById(R.id.language_ok).performClick();
        // Confirming the language finishes settings and starts the recipe list with CLEAR_TOP, so
        // older screens in the old language are dropped.
        assertTrue(settings.isFinishing());

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        RecipeListActivity list = Robolectric.buildActivity(RecipeListActivity.class, next).setup().get();
        AppHost.idle();
        Spinner spinner = (Spinner) list.findViewById(R.id.recipe_categories);
        // Positions 2 and 3 of the category spinner must carry the German names.
        assertEquals(Arrays.asList("Fleisch", "Gemüse"), Arrays.asList(spinner.getItemAtPosition(2), spinner.getItemAtPosition(3)));
        assertEquals("Erbsensuppe", AppHost.shownRecipes((RecyclerView) list.findViewById(R.id.recipe_list)).get(0));
    }

    // Fires the receiver's daily alarm and returns the notification's tap
    private Intent fireAndTap(Class<?> receiver, String text) throws Exception {
        // Firing sends the alarm's PendingIntent; idling the main looper runs the receiver it
        // reaches.
        shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarmFor(receiver));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, so the receiver posts only one per firing.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        android.app.Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The text serves as both the failure message and a regex; recipe names joined with "|"
        // form an alternation, so any one of them matches.
        assertTrue(text, notification.extras.getString(android.app.Notification.EXTRA_TEXT).matches(text));
        // The saved intent of contentIntent is what a tap on the notification would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void recipeOfTheDayNamesARecipeOfTheLanguageAndOpensIt() throws Exception {
        AppHost.launch(1);
        // Schedules the daily alarm directly, without going through the settings screen.
        Tools.setNotificationForRecipeOfTheDay(mApp);
        List<String> names = Arrays.asList("Erbsensuppe", "Gulaschsuppe", "Hühnersuppe", "Kürbissuppe",
                "Linsensuppe mit Würstchen", "Tomatensuppe");
        Intent tap = fireAndTap(RecipeOfTheDayReceiver.class, String.join("|", names));
        assertEquals(RecipeDetailsActivity.class.getName(), tap.getComponent().getClassName());
        RecipeItem recipe = tap.getParcelableExtra(Tools.CHOOSED_RECIPE);
        assertTrue(names.contains(recipe.getName()));
        // Building the details screen from the tapped intent shows that its extra is enough to
        // open the recipe.
        Robolectric.buildActivity(RecipeDetailsActivity.class, tap).setup();
    }

    @Test
    public void shoppingReminderOpensTheShoppingList() throws Exception {
        Tools.setShoppingReminderNotification(mApp);
        // The resource string is used as a regex, so it must match the notification text
        // literally.
        Intent tap = fireAndTap(ShoppingReminderReceiver.class, mApp.getString(R.string.shopping_reminder_text));
        assertEquals(ShoppingListActivity.class.getName(), tap.getComponent().getClassName());
    }
}
