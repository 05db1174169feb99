/*
 * Settings screen for the interface language and for two scheduled notifications, the recipe of
 * the day and the shopping reminder. Tapping the language row swaps a LanguageFragment into
 * fragment_container. Tapping either time row opens a TimePickerFragment with the saved time and
 * that row's preference keys. Each checkbox schedules or cancels its notification and stores its
 * state in the SHARED_PREFS_SETTINGS preferences. Time labels are filled when the view is built
 * and again on every resume, and the host activity must be a SettingsActivity because of the cast
 * that sets up the toolbar.
 */
package com.torbenex.souprecipes.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbenex.souprecipes.Activity.SettingsActivity;
import com.torbenex.souprecipes.R;
import com.torbenex.souprecipes.Tools;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class SettingsFragment extends Fragment {

    /**
     * View references are bound in onCreateView and used by setTimeToTextView.
     */
    private LinearLayout mLanguageLayout;
    private LinearLayout mRecipeOfTheDayTime;
    private TextView mRecipeOfTheDayTimeView;
    private LinearLayout mShoppingReminderTime;
    private TextView mShoppingReminderView;
    private CheckBox mRecipeOfTheDayCheckBox;
    private CheckBox mShoppingReminderCheckBox;

    public SettingsFragment() {
        // Required empty public constructor
    }

    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker tracker = EasyTracker.getInstance(getActivity());
        // Set screen name.
        tracker.set(Fields.SCREEN_NAME, "Settings menu");
        // Send a screen view.
        tracker.send(MapBuilder
                .createAppView()
                .build()
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        mLanguageLayout = (LinearLayout) v.findViewById(R.id.language_layout);
        // The replace is not added to the back stack, so this fragment is removed rather than
        // stacked under the language screen.
        mLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguageFragment languageFragment = LanguageFragment.newInstance(false);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_container, languageFragment);
                ft.commit();
            }
        });

        TextView abbreviation = (TextView) v.findViewById(R.id.language_abbreviation);
        // Shows the abbreviation for the saved language position.
        abbreviation.setText(Tools.getAbbreviation(getContext(), Tools.getLanguagePosition(getContext())));

        mRecipeOfTheDayTime = (LinearLayout) v.findViewById(R.id.recipe_of_the_day_time_layout);
        mRecipeOfTheDayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Saved time in milliseconds
                long currentTime = Tools.getSavedTime(getActivity(), Tools.SHARED_PREFS_RECIPE_OF_THE_DAY_TIME);

                // Hands the picker the saved time in milliseconds, the key to store the new time
                // under and this row's checkbox-state key.
                showDialog(currentTime, Tools.SHARED_PREFS_RECIPE_OF_THE_DAY_TIME, Tools.SHARED_PREFS_RECIPE_OF_THE_DAY_CHECKBOX_STATE);
            }
        });
        mRecipeOfTheDayTimeView = (TextView) v.findViewById(R.id.recipe_of_the_day_time_text);

        mShoppingReminderTime = (LinearLayout) v.findViewById(R.id.shopping_reminder_time_layout);
        mShoppingReminderTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Saved time in milliseconds
                long currentTime = Tools.getSavedTime(getActivity(), Tools.SHARED_PREFS_SHOPPING_REMINDER_TIME);

                showDialog(currentTime, Tools.SHARED_PREFS_SHOPPING_REMINDER_TIME, Tools.SHARED_PREFS_SHOPPING_REMINDER_CHECKBOX_STATE);
            }
        });
        mShoppingReminderView = (TextView) v.findViewById(R.id.shopping_reminder_time_text);

        // Fills both labels as soon as their TextViews are bound.
        setTimeToTextView();

        // Each checkbox opens in its saved state, before its listener is set
        final SharedPreferences settings = getActivity().getSharedPreferences(Tools.SHARED_PREFS_SETTINGS, Context.MODE_PRIVATE);
        mRecipeOfTheDayCheckBox = (CheckBox) v.findViewById(R.id.recipe_of_the_day_checkbox);
        // The default of true makes the checkbox start checked on first run, before any state is
        // saved.
        mRecipeOfTheDayCheckBox.setChecked(settings.getBoolean(Tools.SHARED_PREFS_RECIPE_OF_THE_DAY_CHECKBOX_STATE, true));
        // Because the listener is attached after setChecked, restoring the saved state does not
        // schedule or cancel a notification.
        mRecipeOfTheDayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking schedules the notification and unchecking cancels it; either way the
                // new state is then saved.
                if(isChecked) {
                    //Create an instance of recipe of the day notification
                    Tools.setNotificationForRecipeOfTheDay(getContext());
                } else {
                    //Cancel an instance of recipe of the day notification
                    Tools.cancelRecipeOfTheDayNotification(getContext());
                }

                // Saves the state under the same key passed to the time picker for this row.
                SharedPreferences sharedPref = getActivity().getSharedPreferences(Tools.SHARED_PREFS_SETTINGS, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();

                editor.putBoolean(Tools.SHARED_PREFS_RECIPE_OF_THE_DAY_CHECKBOX_STATE, isChecked);
                editor.apply();
            }
        });

        mShoppingReminderCheckBox = (CheckBox) v.findViewById(R.id.shopping_reminder_checkbox);
        mShoppingReminderCheckBox.setChecked(settings.getBoolean(Tools.SHARED_PREFS_SHOPPING_REMINDER_CHECKBOX_STATE, true));
        mShoppingReminderCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    //Create an instance of shopping reminder notification
                    Tools.setShoppingReminderNotification(getContext());
                } else {
                    //Cancel an instance of shopping reminder notification
                    Tools.cancelShoppingReminderNotification(getContext());
                }

                // Reuses the preferences handle captured above; it is the same file the other
                // checkbox writes to.
                settings.edit().putBoolean(Tools.SHARED_PREFS_SHOPPING_REMINDER_CHECKBOX_STATE, isChecked).apply();
            }
        });

        Toolbar settingsToolbar = (Toolbar) v.findViewById(R.id.settings_toolbar);
        ((SettingsActivity) getActivity()).setupActionBar(settingsToolbar);

        return v;
    }

    /**
     * Shows the picker through the activity's fragment manager with no tag.
     */
    public void showDialog(long time, String timeKey, String stateKey) {
        TimePickerFragment timeFragment = TimePickerFragment.newInstance(time, timeKey, stateKey);
        timeFragment.show(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the saved times so the labels match stored values whenever the fragment
        // resumes.
        setTimeToTextView();
    }

    /**
     * Reads both saved times in milliseconds and formats only the time of day, following the
     * device's 12- or 24-hour setting; a value for 18:05 shows as "6:05 PM" or "18:05".
     */
    public void setTimeToTextView() {

        long time = Tools.getSavedTime(getActivity(), Tools.SHARED_PREFS_RECIPE_OF_THE_DAY_TIME);

        String recipeTimeFormatted = DateUtils.formatDateTime(getActivity().getBaseContext(),
                time, DateUtils.FORMAT_SHOW_TIME);
        mRecipeOfTheDayTimeView.setText(recipeTimeFormatted);

        time = Tools.getSavedTime(getActivity(), Tools.SHARED_PREFS_SHOPPING_REMINDER_TIME);

        String shoppingTimeFormatted = DateUtils.formatDateTime(getActivity().getBaseContext(),
                time, DateUtils.FORMAT_SHOW_TIME);
        mShoppingReminderView.setText(shoppingTimeFormatted);
    }
}
