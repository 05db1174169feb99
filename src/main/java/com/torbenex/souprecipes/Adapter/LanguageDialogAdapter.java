/*
 * Lists languages in a dialog as rows with a radio button, keeping at most one visibly checked by
 * hand rather than through a RadioGroup. The starting choice is the saved position from the
 * settings preferences. Clicking a row unchecks the previously checked button, checks its own and
 * records the position. The caller reads that choice with getLastCheckedPos.
 */
package com.torbenex.souprecipes.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torbenex.souprecipes.R;
import com.torbenex.souprecipes.Tools;

public class LanguageDialogAdapter extends RecyclerView.Adapter<LanguageDialogAdapter.ViewHolder> {

    public static final String TAG = "LanguageDialogAdapter";
    /**
     * The button that onClick unchecks; each adapter keeps its own.
     */
    private RadioButton mLastChecked = null;
    private String[] mLanguages;
    private int mLastCheckedPos;

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mLanguage;
        RadioButton mButton;

        public ViewHolder(final View itemView) {
            super(itemView);

            mLanguage = (TextView) itemView.findViewById(R.id.language_text);
            mButton = (RadioButton) itemView.findViewById(R.id.language_radioButton);
            // The button ignores touches, so the row's click listener is the only place where the
            // selection changes.
            mButton.setClickable(false);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mLastChecked != null) {
                        mLastChecked.setChecked(false);
                    }
                    mLastChecked = mButton;

                    mButton.setChecked(true);
                    // Kept as an adapter position so that rebinding after scrolling shows the same
                    // row checked.
                    mLastCheckedPos = getAdapterPosition();
                }
            });
        }

    }

    public LanguageDialogAdapter(String[] languages, Context context) {
        mLanguages = languages;

        SharedPreferences preferences = context.getSharedPreferences(Tools.SHARED_PREFS_SETTINGS, Context.MODE_PRIVATE);
        // The initial selection is the saved language position, with 0 as the default.
        mLastCheckedPos = preferences.getInt(Tools.SHARED_PREFS_POSITION,0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.language_dialog_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mLanguage.setText(mLanguages[position]);
        // Binding sets the checked state both ways, so a recycled row shows no stale check.
        holder.mButton.setChecked(mLastCheckedPos == position);
        if (mLastCheckedPos == position) {
            // Remembering the bound selected button lets the first click in the dialog uncheck it.
            mLastChecked = holder.mButton;
        }
    }

    @Override
    public int getItemCount() {
        return mLanguages.length;
    }

    /**
     * Returns the saved position until a row is clicked.
     */
    public int getLastCheckedPos() {
        return mLastCheckedPos;
    }
}
