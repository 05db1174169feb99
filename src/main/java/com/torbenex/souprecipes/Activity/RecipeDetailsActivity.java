/*
 * Shows one recipe: the RecipeItem arrives as a Parcelable extra under Tools.CHOOSED_RECIPE and
 * goes into RecipeDetailsFragment.newInstance, which the base activity's showFragment places.
 */
package com.torbenex.souprecipes.Activity;

import android.os.Bundle;

import com.torbenex.souprecipes.Fragment.RecipeDetailsFragment;
import com.torbenex.souprecipes.Tools;

public class RecipeDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(savedInstanceState, RecipeDetailsFragment.newInstance(getIntent().getParcelableExtra(Tools.CHOOSED_RECIPE)));
    }
}
