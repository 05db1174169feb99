/*
 * On each alarm broadcast, posts notification 2, titled with the app name and carrying the
 * reminder text; its tap opens ShoppingListActivity.
 */
package com.torbenex.souprecipes.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbenex.souprecipes.Activity.ShoppingListActivity;
import com.torbenex.souprecipes.R;
import com.torbenex.souprecipes.Tools;

/**
 * Daily alarm: reminds of the shopping list, which the notification opens.
 */
public class ShoppingReminderReceiver extends BroadcastReceiver {

    /**
     * Differs from RecipeOfTheDayReceiver's id 1, which goes to the same Tools.showNotification.
     */
    public static final int NOTIFICATION_ID = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        Tools.showNotification(context, NOTIFICATION_ID, context.getString(R.string.app_name),
                context.getString(R.string.shopping_reminder_text),
                new Intent(context, ShoppingListActivity.class));
    }
}
