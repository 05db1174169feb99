/*
 * Creates and opens the local SQLite database, which holds one table, shopping_list, with a title,
 * a "~" separated ingredient list and a checked list per row. The public SQL fragments end with "=
 * " and callers complete them with the title value. A trigger created alongside the table removes
 * any title whose newly inserted ingredients are empty.
 */
package com.torbenex.souprecipes.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class RecipesAppDbHelper extends SQLiteOpenHelper {

    public static final String TAG = "RecipesAppDbHelper";

    public static final String SQL_DELETE_INGREDIENTS = "DELETE FROM " + IngredientsEntry.TABLE_NAME +
            " WHERE " + IngredientsEntry.COLUMN_NAME_RECIPE_TITLE + " = ";

    public static final String SQL_PERSONAL_LIST = "Personal List";

    /**
     * The _ID comes from a subquery on the title, so INSERT OR REPLACE overwrites the existing row
     * for that title through its primary key. When no such row exists, the subquery yields NULL
     * and SQLite assigns a new rowid.
     */
    public static final String SQL_INSERT_OR_REPLACE_INGREDIENTS =
            "INSERT OR REPLACE INTO " + IngredientsEntry.TABLE_NAME +
                    "(" + IngredientsEntry._ID + "," + IngredientsEntry.COLUMN_NAME_RECIPE_TITLE + "," +
                    IngredientsEntry.COLUMN_NAME_INGREDIENT_LIST + "," +
                    IngredientsEntry.COLUMN_NAME_CHECKED_INGREDIENT_LIST + ")" +
                    " VALUES " +
                    "((SELECT " + IngredientsEntry._ID + " FROM " + IngredientsEntry.TABLE_NAME +
                    " WHERE " + IngredientsEntry.COLUMN_NAME_RECIPE_TITLE + " = ";

    /**
     * Runs after each insert, so writing an empty ingredient string for a title deletes every row
     * with that title, including the one just inserted.
     */
    public static final String SQL_TRIGGER_DELETE_WHEN_INGREDIENTS_IS_EMPTY =
            "CREATE TRIGGER test_if_empty AFTER INSERT ON shopping_list WHEN NEW.ingredients == \"\" " +
                    "BEGIN DELETE FROM shopping_list WHERE title == NEW.title; END";

    /* Inner class that defines the table contents */
    public static abstract class IngredientsEntry implements BaseColumns {
        public static final String TABLE_NAME = "shopping_list";
        public static final String COLUMN_NAME_RECIPE_TITLE = "title";
        public static final String COLUMN_NAME_INGREDIENT_LIST = "ingredients";
        public static final String COLUMN_NAME_CHECKED_INGREDIENT_LIST = "checked_ingredients";
    }

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "RecipeAppDB.db";

    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";

    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + IngredientsEntry.TABLE_NAME + " (" +
                    IngredientsEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    IngredientsEntry.COLUMN_NAME_RECIPE_TITLE + TEXT_TYPE + COMMA_SEP +
                    IngredientsEntry.COLUMN_NAME_INGREDIENT_LIST + TEXT_TYPE + COMMA_SEP +
                    IngredientsEntry.COLUMN_NAME_CHECKED_INGREDIENT_LIST + TEXT_TYPE + " )";


    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + IngredientsEntry.TABLE_NAME;


    public RecipesAppDbHelper (Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, SQL_TRIGGER_DELETE_WHEN_INGREDIENTS_IS_EMPTY);
        // The table must exist before the trigger that refers to it is created.
        db.execSQL(SQL_CREATE_ENTRIES);
        db.execSQL(SQL_TRIGGER_DELETE_WHEN_INGREDIENTS_IS_EMPTY);
        Log.d(TAG, "Database created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade policy is to simply discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        // Dropping the table also drops its trigger, and onCreate then rebuilds both, so all
        // stored lists are lost.
        onCreate(db);
    }
}
