/*
 * Holds one recipe's strings and ingredient list behind getters and setters, and carries it
 * through a Parcel. writeToParcel writes the seven strings and then the ingredients in field
 * order. The Parcel constructor, reached through CREATOR, reads them back in that same order. The
 * two sequences must match field for field: a field added to one side only shifts every later
 * read.
 */
package com.torbenex.souprecipes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One recipe of the language's assets file; handed between screens as a Parcelable.
 */
public class RecipeItem implements Parcelable {

    private String mSource;
    private String mSourceName;
    private String mStatus;
    private String mCategory;
    private String mName;
    private String mImage;
    private String mDirections;
    private ArrayList<String> mIngredients;

    /**
     * Empty item, filled afterwards through the setters.
     */
    public RecipeItem() {
    }

    protected RecipeItem(Parcel in) {
        mSource = in.readString();
        mSourceName = in.readString();
        mStatus = in.readString();
        mCategory = in.readString();
        mName = in.readString();
        mImage = in.readString();
        mDirections = in.readString();
        // Pairs with writeStringList; a null list written there comes back as null.
        mIngredients = in.createStringArrayList();
    }

    /**
     * The platform calls createFromParcel when it rebuilds an item, such as from an Intent extra.
     */
    public static final Creator<RecipeItem> CREATOR = new Creator<RecipeItem>() {
        @Override
        public RecipeItem createFromParcel(Parcel in) {
            return new RecipeItem(in);
        }

        @Override
        public RecipeItem[] newArray(int size) {
            return new RecipeItem[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because nothing in the item needs special marshalling such as a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSource);
        dest.writeString(mSourceName);
        dest.writeString(mStatus);
        dest.writeString(mCategory);
        dest.writeString(mName);
        dest.writeString(mImage);
        dest.writeString(mDirections);
        // Ingredients go last, matching the constructor's final read.
        dest.writeStringList(mIngredients);
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        mSource = source;
    }

    public String getSourceName() {
        return mSourceName;
    }

    public void setSourceName(String sourceName) {
        mSourceName = sourceName;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getDirections() {
        return mDirections;
    }

    public void setDirections(String directions) {
        mDirections = directions;
    }

    public ArrayList<String> getIngredients() {
        return mIngredients;
    }

    public void setIngredients(ArrayList<String> ingredients) {
        mIngredients = ingredients;
    }
}
