/*
 * Feedback screen: tapping one of three faces highlights it, records the choice in mEmotion and
 * adapts the form. Happy hides the text field and relabels the button as a review; sad and neutral
 * show the field. Submit with no choice shows a toast. Otherwise happy opens this app's store page
 * and any other choice sends the typed text by email, then the screen closes.
 */
package com.torbenex.souprecipes.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.torbenex.souprecipes.R;

public class ReviewActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "ReviewActivity";
    /**
     * The submit branch compares against this value; the other two choices use literal strings.
     */
    public static final String HAPPY = "happy";
    private ImageView mSad;
    private ImageView mNeutral;
    private ImageView mHappy;
    private Button mSubmit;
    private EditText mFeedbackField;
    /**
     * The empty string means no face has been tapped yet and blocks submission.
     */
    private String mEmotion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_review);

        mEmotion = "";

        mSad = (ImageView) findViewById(R.id.sad);
        mNeutral = (ImageView) findViewById(R.id.neutral);
        mHappy = (ImageView) findViewById(R.id.happy);
        mFeedbackField = (EditText) findViewById(R.id.feedback_editText);
        mSubmit = (Button) findViewById(R.id.submit_review);

        mSad.setOnClickListener(this);
        mNeutral.setOnClickListener(this);
        mHappy.setOnClickListener(this);
        mSubmit.setOnClickListener(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.review_toolbar);
        setupActionBar(toolbar);
    }

    /**
     * Replaces BaseActivity's version: same close-on-navigation behaviour, plus a visible review
     * title.
     */
    public void setupActionBar(Toolbar toolbar){
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.review_toolbar_title));
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves all four views; each face case resets the other two icons to their
        // plain drawables.
        switch (v.getId()) {
            case R.id.sad:
                mSad.setImageResource(R.drawable.ic_sad_multi);
                mNeutral.setImageResource(R.drawable.ic_neutral);
                mHappy.setImageResource(R.drawable.ic_happy);
                mFeedbackField.setVisibility(View.VISIBLE);
                mSubmit.setText(getResources().getString(R.string.review_submit));
                mEmotion = "sad";
                break;

            case R.id.neutral:
                mSad.setImageResource(R.drawable.ic_sad);
                mNeutral.setImageResource(R.drawable.ic_neutral_multi);
                mHappy.setImageResource(R.drawable.ic_happy);
                mFeedbackField.setVisibility(View.VISIBLE);
                mSubmit.setText(getResources().getString(R.string.review_submit));
                mEmotion = "neutral";
                break;

            case R.id.happy:
                mSad.setImageResource(R.drawable.ic_sad);
                mNeutral.setImageResource(R.drawable.ic_neutral);
                mHappy.setImageResource(R.drawable.ic_happy_multi);
                mFeedbackField.setVisibility(View.GONE);
                mSubmit.setText(getResources().getString(R.string.review_review));
                mEmotion = HAPPY;
                break;

            case R.id.submit_review:
                // Finishes only after a choice; the intent is started first, so the store page or
                // mail app opens on top.
                if (!mEmotion.equals("")) {
                    if (mEmotion.equals(HAPPY)) {
                        startGooglePlay();
                    } else {
                        sendEmail(mFeedbackField.getText().toString());
                    }
                    finish();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.review_empty), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void sendEmail(String emailText) {
        Log.d(TAG, "sendEmail()");
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to mail apps; the subject is the review
        // prefix joined directly to the app name.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {getResources().getString(R.string.review_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.review_subject) + getResources().getString(R.string.app_name));
        emailIntent.putExtra(Intent.EXTRA_TEXT,  emailText);
        startActivity(emailIntent);
    }

    /**
     * Tries the store app's market URI first; if no app handles it, ActivityNotFoundException
     * sends the same package id to the store's web page. The thank-you toast is shown either way.
     */
    private void startGooglePlay(){
        final String appPackageName = this.getPackageName();
        Log.d(TAG, "startGooglePlay()");
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }

        Toast.makeText(getBaseContext(), getResources().getString(R.string.review_good), Toast.LENGTH_SHORT).show();
    }
}
