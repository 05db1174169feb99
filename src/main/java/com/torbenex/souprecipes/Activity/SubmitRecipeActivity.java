/*
 * Collects a soup recipe from a form and posts it as one JSON object with Volley: title, category,
 * directions, a gallery photo, source details and a growing list of ingredient rows. The send
 * button first runs checkFields, which resets isAllFieldsFilled and clears it for any missing
 * required input. Only if the flag stays true is createJsonObjectFromData called and the request
 * queued. Ingredient rows are added and removed by a text watcher set up in addNewEdit, which
 * keeps mIngredients in step with the views under mIngredientsRoot. The photo arrives through
 * onActivityResult, is decoded at reduced size by getPicture, and is later encoded into the body.
 */
package com.torbenex.souprecipes.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.torbenex.souprecipes.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitRecipeActivity extends BaseActivity {

    public static final String TAG = "SubmitRecipeActivity";
    /**
     * Request code for the gallery pick; onActivityResult only acts on results that carry it.
     */
    public static final int SELECT_PICTURE = 100;

    private ImageView mChoosePhotoImageView;
    private TextView mChoosePhotoTextView;
    private CardView mChoosePhotoCard;
    /**
     * Stays null until a photo is picked. checkFields blocks sending while it is null, which is
     * what lets createJsonObjectFromData encode it without its own null check.
     */
    private Bitmap mSelectedPhoto;
    private LinearLayout mIngredientsRoot;
    private LinearLayout mProgressLayout;
    private EditText mTitle;
    private EditText mCategory;
    private EditText mDescription;
    private EditText mOwnerWebSite;
    private EditText mOwnerName;

    /**
     * Holds the ingredient EditTexts in the same order as their layouts inside mIngredientsRoot,
     * so an index into this list also locates the row on screen. It never drops below one entry,
     * since the only removal requires more than one child row.
     */
    private ArrayList<EditText> mIngredients;
    private Button mSend;
    /**
     * Written only by checkFields and its two helpers, and read right after checkFields on each
     * send click.
     */
    private boolean isAllFieldsFilled;
    /**
     * Created once per activity and stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_recipe);

        Toolbar toolbar = (Toolbar) findViewById(R.id.submit_recipe_toolbar);
        setupActionBar(toolbar);

        mIngredients = new ArrayList<>();
        mIngredientsRoot = (LinearLayout) findViewById(R.id.submit_recipe_ingredients_layout);
        mChoosePhotoCard = (CardView) findViewById(R.id.submit_recipe_choose_photo);
        mChoosePhotoTextView = (TextView) findViewById(R.id.submit_recipe_choose_photo_tv);
        mChoosePhotoImageView = (ImageView) findViewById(R.id.submit_recipe_choose_photo_image);
        mTitle = (EditText) findViewById(R.id.submit_recipe_title);
        mCategory = (EditText) findViewById(R.id.submit_recipe_category);
        mDescription = (EditText) findViewById(R.id.submit_recipe_description);
        mSelectedPhoto = null;
        mProgressLayout = (LinearLayout) findViewById(R.id.submit_recipe_progress_layout);
        mOwnerWebSite = (EditText) findViewById(R.id.submit_recipe_owner_website);
        mOwnerName = (EditText) findViewById(R.id.submit_recipe_owner_name);

        mRequestQueue = Volley.newRequestQueue(this);

        mSend = (Button) findViewById(R.id.send_button);
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFields();
                if (isAllFieldsFilled) {
                    // The body is built once here and captured by getBody below, so edits made
                    // after the click do not change what is sent.
                    final JSONObject jsonObject = createJsonObjectFromData();


                    StringRequest stringRequest = new StringRequest(Request.Method.POST,
                            "http://recipe-upload.example/_android/new_recipe/",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // On success the form closes; the progress layout is left
                                    // visible because the activity is going away.
                                    finish();
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.submit_recipe_successfully_send), Toast.LENGTH_LONG).show();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.submit_recipe_error_sending), Toast.LENGTH_LONG).show();
                                    // Hiding the progress layout on failure hands the form back so
                                    // the user can try again; the entered data stays in place.
                                    mProgressLayout.setVisibility(View.GONE);
                                }
                            }) {

                        @Override
                        public byte[] getBody() throws AuthFailureError {
                            // Volley sends these bytes as the POST body instead of form
                            // parameters; getBytes with no argument uses the platform's default
                            // charset.
                            return jsonObject.toString().getBytes();
                        }

                        @Override
                        public String getBodyContentType() {
                            // Matches the JSON body; without this override StringRequest would
                            // label the body as form-encoded.
                            return "application/json";
                        }
                    };

                    mRequestQueue.add(stringRequest);
                    // Shown once the request is queued, and it stays until the error listener
                    // hides it or the activity finishes.
                    mProgressLayout.setVisibility(View.VISIBLE);


                    Log.d(TAG, jsonObject.toString());
                }
            }
        });


        // The form starts with one empty ingredient row; further rows appear as the user types.
        addNewEdit();
        mChoosePhotoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_PICK with an image MIME type lets the user choose from the gallery; the
                // chosen item's content Uri comes back in onActivityResult.
                Intent photoPickerIntent = new Intent();
                photoPickerIntent.setType("image/*");
                photoPickerIntent.setAction(Intent.ACTION_PICK);
                startActivityForResult(photoPickerIntent, SELECT_PICTURE);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Halts the queue's dispatcher threads so they do not outlive the activity.
        mRequestQueue.stop();
    }

    public void setupActionBar(Toolbar toolbar) {

        setSupportActionBar(toolbar);
        // The navigation icon closes the form without keeping anything that was entered.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the title and home settings are applied only
        // when a bar exists.
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.submit_recipe_toolbar_title));
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    private void addNewEdit() {
        // Inflated with attachToRoot false so the parent's layout params apply, then added
        // explicitly. The wrapper goes into the view tree and its EditText into mIngredients
        // together, keeping both in the same order.
        final TextInputLayout inputLayout = (TextInputLayout) getLayoutInflater().
                inflate(R.layout.submit_recipe_ingredient_edit_text, mIngredientsRoot, false);

        final EditText editText = (EditText) inputLayout.findViewById(R.id.submit_recipe_ingredient);
        mIngredientsRoot.addView(inputLayout);
        mIngredients.add(editText);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //remove edit text in case when text is empty
                if (s.length() == 0 && mIngredientsRoot.getChildCount() > 1) {
                    mIngredientsRoot.removeView(inputLayout);

                    int curEditTextPosition = mIngredients.indexOf(editText);
                    mIngredients.remove(curEditTextPosition);

                    mIngredients.get(curEditTextPosition).requestFocus();
                }

                //add new edit text
                else if (s.length() >  0 && start + before == 0) {
                    addNewEdit();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes leave the form unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {

                // The prompt text is hidden so the decoded image takes its place in the card.
                mChoosePhotoTextView.setVisibility(View.GONE);
                mSelectedPhoto = getPicture(data.getData());
                mChoosePhotoImageView.setImageBitmap(mSelectedPhoto);
            }
        }
    }

    /**
     * Resolves the content Uri to a file path through the DATA column and decodes that file, halved
     * until its longer side is at most 2048 pixels, so that a camera photo and its upload copies
     * fit in memory. The result is null if the path is missing or cannot be decoded.
     */
    public Bitmap getPicture(Uri selectedImage) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        assert cursor != null;
        // The path is read from the first row of the query result, and the cursor is closed before
        // any decoding starts.
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A first decode with inJustDecodeBounds only fills outWidth and outHeight without
        // allocating pixels; the flag is cleared before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubling keeps the sample size a power of two. For a 4000 by 3000 photo, 4000 > 2048
        // gives 2, then 2000 ≤ 2048 stops, so the result is about 2000 by 1500.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(picturePath, options);
    }

    private String bitmapToBase64String(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 gives the largest JPEG output, and Base64 then adds about a third on top of
        // these bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] imageBytes = stream.toByteArray();
        // Base64.DEFAULT inserts line breaks every 76 characters. These appear as escaped newlines
        // in the JSON string.
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    private JSONObject createJsonObjectFromData() {
        JSONObject jsonObject = new JSONObject();

        try {
            // Keys are the names the server reads: directions take the description field, and
            // source and source_name take the owner fields.
            jsonObject.put("name", mTitle.getText().toString());
            jsonObject.put("category", mCategory.getText().toString());
            jsonObject.put("directions", mDescription.getText().toString());
            jsonObject.put("image", bitmapToBase64String(mSelectedPhoto));
            jsonObject.put("source", mOwnerWebSite.getText().toString());
            jsonObject.put("source_name", mOwnerName.getText().toString());

            JSONArray jsonArray = new JSONArray();
            // Every row's text is sent in screen order, including any row left empty.
            for (int i = 0; i < mIngredients.size(); i++) {
                jsonArray.put(mIngredients.get(i).getText().toString());
            }
            jsonObject.put("ingredients", jsonArray);

        } catch (JSONException e) {
            // A JSONException is only printed; the object is returned with whatever keys were put
            // before it.
            e.printStackTrace();
        }

        return jsonObject;
    }

    private void checkField(EditText edit) {
        // Empty means no characters at all, so a field of spaces passes. This helper only ever
        // clears the flag, so one failure survives the checks after it.
        if (TextUtils.isEmpty(edit.getText())) {
            edit.setError(getResources().getString(R.string.submit_recipe_required_field));
            isAllFieldsFilled = false;
        }
    }

    private void checkIngredientField() {
        // Only the first ingredient row is required; mIngredients always holds at least one entry,
        // so index 0 exists.
        EditText edit = mIngredients.get(0);
        if (TextUtils.isEmpty(edit.getText())) {
            edit.setError(getResources().getString(R.string.submit_recipe_required_ingredient));
            isAllFieldsFilled = false;
        }
    }

    private void checkFields() {
        // Reset first so each send click is judged afresh. Each check below can only turn the flag
        // false, and all of them run so every missing field shows its error at once.
        isAllFieldsFilled = true;

        checkField(mTitle);
        checkField(mCategory);
        checkField(mDescription);
        checkIngredientField();

        // The photo has no input field to mark with an error, so its absence is reported with a
        // toast.
        if (mSelectedPhoto == null) {
            isAllFieldsFilled = false;
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.submit_recipe_image_required),
                    Toast.LENGTH_LONG).show();
        }
    }
}
