/*
 * Opens a TimePickerDialog at the hour and minute of the given time in milliseconds, in the
 * device's 12- or 24-hour style. When a time is set, it stores today's date at that hour and
 * minute under the time key. If the state key reads true, it then schedules the matching
 * notification again, and finally asks the SettingsFragment in fragment_container to show the new
 * time. The time key picks the notification: the recipe-of-the-day key sets that one, any other
 * key the shopping reminder.
 */
package com.torbenex.souprecipes.Fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.torbenex.souprecipes.R;
import com.torbenex.souprecipes.Tools;

import java.util.Calendar;

/**
 * Picks the time of day of a daily notification. The time is saved under the given time key, and
 * the notification is set again for it while its state key is on.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public static TimePickerFragment newInstance(long time, String timeKey, String stateKey) {
        Bundle args = new Bundle();
        args.putLong(Tools.BUNDLE_DATE, time);
        args.putString(Tools.BUNDLE_WHICH, timeKey);
        args.putString(Tools.BUNDLE_CHECKBOX, stateKey);
        TimePickerFragment fragment = new TimePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getArguments().getLong(Tools.BUNDLE_DATE));
        // The dialog calls onTimeSet on this fragment, which is passed as the listener.
        return new TimePickerDialog(getActivity(), this, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Starts from now so the stored date is today; for example 07:30 set at 15:12:44.512
        // stores today at 07:30:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        String timeKey = getArguments().getString(Tools.BUNDLE_WHICH);
        SharedPreferences sharedPref = getActivity().getSharedPreferences(Tools.SHARED_PREFS_SETTINGS, Context.MODE_PRIVATE);
        sharedPref.edit().putLong(timeKey, calendar.getTimeInMillis()).apply();

        // A state key that was never saved counts as on.
        if (sharedPref.getBoolean(getArguments().getString(Tools.BUNDLE_CHECKBOX), true)) {
            if (Tools.SHARED_PREFS_RECIPE_OF_THE_DAY_TIME.equals(timeKey)) {
                Tools.setNotificationForRecipeOfTheDay(getActivity());
            } else {
                Tools.setShoppingReminderNotification(getActivity());
            }
        }

        ((SettingsFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).setTimeToTextView();
    }
}
