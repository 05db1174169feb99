// Stand-in for the RateThisApp library (com.kobakei.ratethisapp), written from its callers here:
// counts launches and days since the first one and, once both reach the configured criteria,
// asks for a rating; the rate button opens the app's store page.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

public class RateThisApp {

    private static final String PREFS = "rate_this_app";
    private static final String INSTALL_DATE = "install_date";
    private static final String LAUNCH_TIMES = "launch_times";
    private static final String OPT_OUT = "opt_out";

    private static Config sConfig = new Config(7, 10);

    public static class Config {
        final int mInstallDays;
        final int mLaunchTimes;

        public Config(int installDays, int launchTimes) {
            mInstallDays = installDays;
            mLaunchTimes = launchTimes;
        }
    }

    public static void init(Config config) {
        sConfig = config;
    }

    // Counts this launch; the first one sets the install date
    public static void onStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(INSTALL_DATE)) {
            editor.putLong(INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(LAUNCH_TIMES, prefs.getInt(LAUNCH_TIMES, 0) + 1).apply();
    }

    /**
     * This stub returns nothing, whereas the library's showRateDialogIfNeeded returns a boolean
     * telling whether the dialog was shown.
     */
    public static void showRateDialogIfNeeded(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()
                - prefs.getLong(INSTALL_DATE, System.currentTimeMillis()));
        if (prefs.getBoolean(OPT_OUT, false) || days < sConfig.mInstallDays
                || prefs.getInt(LAUNCH_TIMES, 0) < sConfig.mLaunchTimes) {
            return;
        }
        // The dialog here has no title and fixed English text, while the library takes its title
        // and message from its own string resources unless the Config overrides them.
        new AlertDialog.Builder(context)
                .setMessage("Do you like this app? Please rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(OPT_OUT, true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putLong(INSTALL_DATE, System.currentTimeMillis()).putInt(LAUNCH_TIMES, 0).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(OPT_OUT, true).apply();
                    }
                })
                .show();
    }
}
