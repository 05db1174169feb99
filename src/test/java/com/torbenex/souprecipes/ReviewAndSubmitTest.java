/*
 * Checks the review screen and the recipe submission form under Robolectric. The review test
 * submits with no face chosen, then with the sad face and typed feedback, and, in a second
 * activity, with the happy face. Each time it checks the toast, the started intent and whether the
 * screen finishes. The submission test grows and shrinks the ingredient rows and submits an
 * incomplete form. It then feeds a large picture to the photo picker through the Gallery provider,
 * sends, and finds the JSON file the local server stored.
 */
package com.torbenex.souprecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.torbenex.souprecipes.Activity.ReviewActivity;
import com.torbenex.souprecipes.Activity.SubmitRecipeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReviewAndSubmitTest {

    @Test
    public void reviewAsksForAFaceThenMailsOrRates() {
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class).setup().get();
        // With no face chosen, submitting only shows a toast and the screen stays open.
        review.findViewById(R.id.submit_review).performClick();
        assertEquals(review.getString(R.string.review_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(review.isFinishing());

        review.findViewById(R.id.sad).performClick();
        // The tapped face shows its multi-colour drawable.
        assertEquals(R.drawable.ic_sad_multi, shadowOf(((ImageView) review.findViewById(R.id.sad)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, review.findViewById(R.id.feedback_editText).getVisibility());
        ((EditText) review.findViewById(R.id.feedback_editText)).setText("More fish soups");
        review.findViewById(R.id.submit_review).performClick();
        Intent mail = shadowOf(review).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail goes to the review_email address, with the feedback text as its body.
        assertEquals(review.getString(R.string.review_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("More fish soups", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(review.isFinishing());

        review = Robolectric.buildActivity(ReviewActivity.class).setup().get();
        review.findViewById(R.id.happy).performClick();
        assertEquals(View.GONE, review.findViewById(R.id.feedback_editText).getVisibility());
        review.findViewById(R.id.submit_review).performClick();
        // The happy face opens this app's own store page and then finishes.
        assertEquals("market://details?id=com.torbenex.souprecipes", shadowOf(review).getNextStartedActivity().getDataString());
        assertEquals(review.getString(R.string.review_good), ShadowToast.getTextOfLatestToast());
        assertTrue(review.isFinishing());
    }

    /** The gallery as ACTION_PICK reads it back: the DATA column holds the picture's file. */
    public static class Gallery extends ContentProvider {
        /**
         * Path the next query hands back; set before the pick result arrives.
         */
        static String sPath;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with a DATA column, whatever projection or selection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{sPath});
            return cursor;
        }

        /**
         * Only query matters to the pick; the remaining methods return fixed values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static void type(SubmitRecipeActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void submitChecksTheFormThenSendsTheRecipe() throws Exception {
        final StandInServer server = AppHost.startServer();
        // Files already in the upload folder, which the shared server keeps between tests, so the
        // new one can be singled out.
        final Set<String> before = new HashSet<>(Arrays.asList(server.getUploadDir().list()));
        final SubmitRecipeActivity submit = Robolectric.buildActivity(SubmitRecipeActivity.class).setup().get();
        ViewGroup ingredients = (ViewGroup) submit.findViewById(R.id.submit_recipe_ingredients_layout);
        EditText first = (EditText) ingredients.getChildAt(0).findViewById(R.id.submit_recipe_ingredient);
        // Typing in the only row adds an empty row below it: 1 row becomes 2.
        first.setText("1 l water");
        assertEquals(2, ingredients.getChildCount());
        EditText second = (EditText) ingredients.getChildAt(1).findViewById(R.id.submit_recipe_ingredient);
        // Typing in the new last row adds another: 2 becomes 3.
        second.setText("Salt");
        assertEquals(3, ingredients.getChildCount());
        // Emptying the middle row removes a row: 3 becomes 2.
        second.setText("");
        assertEquals(2, ingredients.getChildCount());

        type(submit, R.id.submit_recipe_category, "Vegetable");
        type(submit, R.id.submit_recipe_description, "Boil and serve.");
        // Without a title and a photo the form stops: the empty title gets an error, the filled
        // category none, a toast asks for the image and no progress shows.
        submit.findViewById(R.id.send_button).performClick();
        assertNotNull(((EditText) submit.findViewById(R.id.submit_recipe_title)).getError());
        assertNull(((EditText) submit.findViewById(R.id.submit_recipe_category)).getError());
        assertEquals(submit.getString(R.string.submit_recipe_image_required), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, submit.findViewById(R.id.submit_recipe_progress_layout).getVisibility());

        // A camera photo of 12 megapixels is decoded at a size that a phone's memory holds
        File picture = File.createTempFile("soup", ".png");
        // A 4032 by 3024 picture comes back 2016 wide, half its width, so the decode is scaled
        // down.
        ImageIO.write(new BufferedImage(4032, 3024, BufferedImage.TYPE_INT_RGB), "png", picture);
        Gallery.sPath = picture.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        submit.findViewById(R.id.submit_recipe_choose_photo).performClick();
        Intent pick = shadowOf(submit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands the pick result back as the system would, so the activity queries Gallery for the
        // file path.
        shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        Bitmap photo = ((BitmapDrawable) ((ImageView) submit.findViewById(R.id.submit_recipe_choose_photo_image)).getDrawable()).getBitmap();
        assertEquals(2016, photo.getWidth());

        type(submit, R.id.submit_recipe_title, "Water Soup");
        submit.findViewById(R.id.send_button).performClick();
        // The progress layout shows while the recipe is being sent.
        assertEquals(View.VISIBLE, submit.findViewById(R.id.submit_recipe_progress_layout).getVisibility());
        // The activity finishes once the upload has succeeded; waitFor idles the looper until
        // then.
        AppHost.waitFor(submit::isFinishing);
        assertEquals(submit.getString(R.string.submit_recipe_successfully_send), ShadowToast.getTextOfLatestToast());

        Set<String> stored = new HashSet<>(Arrays.asList(server.getUploadDir().list()));
        // Leaves only the file this send wrote.
        stored.removeAll(before);
        assertEquals(1, stored.size());
        JSONObject recipe = new JSONObject(new String(Files.readAllBytes(
                new File(server.getUploadDir(), stored.iterator().next()).toPath()), "UTF-8"));
        assertEquals("Water Soup", recipe.getString("name"));
        assertEquals("1 l water", recipe.getJSONArray("ingredients").getString(0));
        // The photo goes into the JSON as a non-empty image string.
        assertFalse(recipe.getString("image").isEmpty());
    }
}
