/*
 * Hosts the settings screen by passing a new SettingsFragment and the saved state to the base
 * activity's showFragment.
 */
package com.torbenex.souprecipes.Activity;

import android.os.Bundle;

import com.torbenex.souprecipes.Fragment.SettingsFragment;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(savedInstanceState, SettingsFragment.newInstance());
    }
}
