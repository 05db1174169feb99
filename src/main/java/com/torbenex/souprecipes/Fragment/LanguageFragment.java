/*
 * Fills a RecyclerView with the names in the settings_language string array through a
 * LanguageDialogAdapter, which remembers the last checked row. Pressing OK saves that row's
 * position as the language setting. When the fragment was made with isFirstTime true, the same
 * edit also clears the first-launch flag. It then starts the recipe list with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes its own activity, so the list is built again from the saved
 * language.
 */
package com.torbenex.souprecipes.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbenex.souprecipes.Activity.RecipeListActivity;
import com.torbenex.souprecipes.Adapter.LanguageDialogAdapter;
import com.torbenex.souprecipes.R;
import com.torbenex.souprecipes.Tools;

/**
 * Language choice, shown on the first launch and from the settings. Confirming saves the chosen
 * position and builds the recipe list anew in that language.
 */
public class LanguageFragment extends Fragment {

    /**
     * Argument key; the flag sits in the fragment's arguments so it is still there when the OK
     * handler reads it.
     */
    private static final String IS_FIRST_TIME = "isFirstTime";

    public static LanguageFragment newInstance(boolean isFirstTime) {
        Bundle args = new Bundle();
        args.putBoolean(IS_FIRST_TIME, isFirstTime);
        LanguageFragment fragment = new LanguageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_language, container, false);

        final LanguageDialogAdapter adapter = new LanguageDialogAdapter(
                getResources().getStringArray(R.array.settings_language), getActivity());
        RecyclerView languageList = (RecyclerView) v.findViewById(R.id.language_list);
        languageList.setLayoutManager(new LinearLayoutManager(getActivity()));
        languageList.setAdapter(adapter);

        v.findViewById(R.id.language_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                        Tools.SHARED_PREFS_SETTINGS, Context.MODE_PRIVATE).edit();
                // The saved number is an index into settings_language, for example 1 for the
                // second name.
                editor.putInt(Tools.SHARED_PREFS_POSITION, adapter.getLastCheckedPos());
                if (getArguments().getBoolean(IS_FIRST_TIME)) {
                    editor.putBoolean(Tools.SHARED_PREFS_IS_FIRST_LAUNCH, false);
                }
                // Both values go in one apply, so the recipe list started next reads the new
                // language and the cleared flag together.
                editor.apply();

                // Closes the screens above the recipe list and builds it again in the new language
                Intent recipeList = new Intent(getActivity(), RecipeListActivity.class);
                recipeList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(recipeList);
                getActivity().finish();
            }
        });
        return v;
    }
}
