/*
 * Hosts the more-recipes screen by passing a new MoreRecipesFragment and the saved state to the
 * base activity's showFragment.
 */
package com.torbenex.souprecipes.Activity;

import android.os.Bundle;

import com.torbenex.souprecipes.Fragment.MoreRecipesFragment;

public class MoreRecipesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(savedInstanceState, MoreRecipesFragment.newInstance());
    }
}
