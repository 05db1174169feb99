package com.torbenex.souprecipes.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torbenex.souprecipes.R;

public class BaseActivity extends AppCompatActivity  {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    // Sets the screen's Toolbar as action bar, its navigation button closing the screen
    public void setupActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    // Shows the fragment as the whole screen; a recreated activity keeps the one it had
    protected void showFragment(Bundle savedInstanceState, Fragment fragment) {
        setContentView(R.layout.activity_fragment);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
