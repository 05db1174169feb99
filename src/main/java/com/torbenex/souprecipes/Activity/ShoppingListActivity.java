/*
 * Hosts the shopping list screen by passing a new ShoppingListFragment and the saved state to the
 * base activity's showFragment.
 */
package com.torbenex.souprecipes.Activity;

import android.os.Bundle;

import com.torbenex.souprecipes.Fragment.ShoppingListFragment;

public class ShoppingListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(savedInstanceState, ShoppingListFragment.newInstance());
    }
}
