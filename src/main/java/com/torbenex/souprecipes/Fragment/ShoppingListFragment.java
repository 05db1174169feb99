/*
 * Shopping list screen backed by the shopping_list table, where each row holds a title,
 * "~"-separated ingredients and a checked-ingredients column. onCreateView opens the database and
 * initList queries it into mCursor, which feeds a ShoppingListAdapter. The add dialog, through the
 * floating button, and the adapter's delete callback both close the old cursor, requery, and set a
 * new adapter. The share menu builds plain text from a separate query. onDestroy closes the cursor
 * and then the database.
 */
package com.torbenex.souprecipes.Fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torbenex.souprecipes.Activity.ShoppingListActivity;
import com.torbenex.souprecipes.Adapter.IngredientsListAdapter;
import com.torbenex.souprecipes.Adapter.ShoppingListAdapter;
import com.torbenex.souprecipes.Database.RecipesAppDbHelper;
import com.torbenex.souprecipes.R;
import com.torbenex.souprecipes.Tools;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import org.solovyev.android.views.llm.DividerItemDecoration;

public class ShoppingListFragment extends Fragment implements IngredientsListAdapter.OnItemDelete {

    public static final String TAG = "ShoppingListFragment";

    /**
     * Opened in onCreateView; shared by every query and insert on this screen and closed in
     * onDestroy.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Replaced on every refresh, the previous cursor closed first; the last one is closed in
     * onDestroy.
     */
    private Cursor mCursor;
    /**
     * Assigned in initList; the add and delete paths replace its adapter.
     */
    private RecyclerView mShoppingList;
    private FloatingActionButton mFloatingActionButton;
    private Toolbar mToolbar;

    public ShoppingListFragment() {
        // Required empty public constructor
    }

    public static ShoppingListFragment newInstance() {
        Bundle args = new Bundle();
        ShoppingListFragment fragment = new ShoppingListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker tracker = EasyTracker.getInstance(getActivity());
        // Set screen name.
        tracker.set(Fields.SCREEN_NAME, "Shopping List");
        // Send a screen view.
        tracker.send(MapBuilder
                .createAppView()
                .build()
        );
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_shopping_list, container, false);

        mFloatingActionButton = (FloatingActionButton) v.findViewById(R.id.fab_shoppingList);
        mToolbar = (Toolbar) v.findViewById(R.id.shopping_list_toolbar);

        RecipesAppDbHelper dbHelper = new RecipesAppDbHelper(getContext());
        // Both reads and the insert below use this handle.
        mDatabase = dbHelper.getReadableDatabase();

        // Opens a dialog whose add button appends one item to the personal list row.
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Alert dialog builder
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                //Inflate custom dialog
                View dialogView = inflater.inflate(R.layout.shopping_list_dialog, null);

                //Create alert dialog
                final AlertDialog alertDialog = dialogBuilder.setView(dialogView).create();
                alertDialog.show();

                //Get all views from dialog
                final TextView ingredient = (TextView) dialogView.findViewById(R.id.shopping_list_ingredient);
                Button addIngredient = (Button) dialogView.findViewById(R.id.add_ingredient_to_shoppingList);
                addIngredient.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Cursor currentList;
                        String newShoppingList;
                        String newCheckedList;
                        String sqliteStatement;

                        // Fetches the personal list row; column 0 holds the ingredients string and
                        // column 1 the checked ones.
                        currentList = Tools.getIngredientsByRecipe(mDatabase, RecipesAppDbHelper.SQL_PERSONAL_LIST);

                        // Used when no personal row exists yet: the new text alone, with nothing
                        // checked.
                        newShoppingList = ingredient.getText().toString();
                        newCheckedList = "";

                        if(currentList.getCount() != 0) {

                            currentList.moveToFirst();
                            // Appends with "~"; existing "Salt~Onion" plus "Carrot" gives
                            // "Salt~Onion~Carrot", while the checked list is carried over
                            // unchanged.
                            newShoppingList = currentList.getString(0) + "~" + ingredient.getText();
                            newCheckedList = currentList.getString(1);
                        }
                        currentList.close();

                        // The subquery yields the existing personal row's _id, so INSERT OR
                        // REPLACE overwrites that row; with no such row it yields NULL.
                        sqliteStatement = "INSERT OR REPLACE INTO shopping_list(" +
                                "_id," +
                                "title," +
                                "ingredients," +
                                "checked_ingredients) " +
                                "VALUES (" +
                                "(SELECT _id" +
                                " FROM shopping_list" +
                                " WHERE title = \"" + RecipesAppDbHelper.SQL_PERSONAL_LIST + "\")";
                        sqliteStatement += ", ";
                        // The title is a constant, written in double quotes to match the WHERE
                        // clause above.
                        sqliteStatement += "\"" + RecipesAppDbHelper.SQL_PERSONAL_LIST + "\"";
                        sqliteStatement += ", ";
                        // Placeholders for the ingredients and checked strings, in that order.
                        sqliteStatement += "?";
                        sqliteStatement += ", ";
                        sqliteStatement += "?";
                        sqliteStatement += ");";

                        // User text is bound as arguments instead of being pasted into the statement
                        mDatabase.execSQL(sqliteStatement,
                                new Object[]{newShoppingList, String.valueOf(newCheckedList)});

                        // The old cursor is closed before being replaced; a new adapter is built
                        // because the previous one holds that cursor.
                        mCursor.close();
                        mCursor = Tools.getIngredientsList(mDatabase);

                        ShoppingListAdapter adapter = new ShoppingListAdapter(getContext(), mCursor, ShoppingListFragment.this);
                        mShoppingList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        alertDialog.dismiss();
                    }
                });
                Button addIngredientCancel = (Button) dialogView.findViewById(R.id.add_ingredient_to_shoppingList_cancel);
                addIngredientCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        });

        setHasOptionsMenu(true); // To show share option
        ((ShoppingListActivity) getActivity()).setupActionBar(mToolbar);

        // Must run after mDatabase is opened, since it performs the first query.
        initList(v);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cursor is closed before the database it came from.
        mCursor.close();
        mDatabase.close();
    }

    /**
     * Runs the first query and builds the list with a vertical layout, the adapter and row
     * dividers.
     */
    private void initList(View v) {

        mCursor = Tools.getIngredientsList(mDatabase);

        ShoppingListAdapter adapter = new ShoppingListAdapter(getContext(), mCursor, this);

        mShoppingList = (RecyclerView) v.findViewById(R.id.shopping_list);
        mShoppingList.setLayoutManager(new LinearLayoutManager(getContext()));
        mShoppingList.setAdapter(adapter);

        mShoppingList.addItemDecoration(new DividerItemDecoration(getActivity(), null));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_shopping_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Sends the list as plain text to whichever app the user picks.
            case R.id.menu_share:
                //Share intent to send list of ingredients via other android apps
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, buildStringForSharing());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called by the adapter through OnItemDelete; it requeries and rebinds the same way the add
     * path does.
     */
    @Override
    public void onDelete() {

        mCursor.close();
        mCursor = Tools.getIngredientsList(mDatabase);
        ShoppingListAdapter adapter = new ShoppingListAdapter(getContext(), mCursor, this);
        mShoppingList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds one block per row: recipe label and title, a blank line, the ingredients label, then
     * one bullet per ingredient and three newlines. A row ("Soup", "Salt~Onion") gives the two
     * labels around "Soup", then "•Salt" and "•Onion" on their own lines.
     */
    private String buildStringForSharing() {

        String newLine = "\n";
        String bulletPoint = "\u2022";

        StringBuilder sb = new StringBuilder();

        // Requeries so the shared text reflects the current table, in a cursor of its own that is
        // closed once read; the screen's cursor stays with its adapter.
        Cursor cursor = Tools.getIngredientsList(mDatabase);

        while(cursor.moveToNext()) {

            sb.append(getResources().getString(R.string.shopping_list_share_recipe));
            sb.append(cursor.getString(0));
            sb.append(newLine);
            sb.append(newLine);
            sb.append(getResources().getString(R.string.shopping_list_share_ingredients));
            sb.append(newLine);

            // An empty ingredients string splits into one empty item, giving a bare bullet.
            String[] ingredientsArray = cursor.getString(1).split("~");

            for(String ingredient : ingredientsArray) {
                sb.append(bulletPoint);
                sb.append(ingredient);
                sb.append(newLine);
            }

            sb.append(newLine);
            sb.append(newLine);
            sb.append(newLine);
        }
        cursor.close();

        return sb.toString();
    }
}
