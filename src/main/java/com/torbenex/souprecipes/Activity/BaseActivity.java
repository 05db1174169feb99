package com.torbenex.souprecipes.Activity;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity  {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
