package com.torbenex.souprecipes.Activity;

import android.os.Bundle;

import com.torbenex.souprecipes.Fragment.RecipeDetailsFragment;
import com.torbenex.souprecipes.RecipeItem;
import com.torbenex.souprecipes.Tools;

public class RecipeDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(savedInstanceState, RecipeDetailsFragment.newInstance((RecipeItem) getIntent().getParcelableExtra(Tools.CHOOSED_RECIPE)));
    }
}
