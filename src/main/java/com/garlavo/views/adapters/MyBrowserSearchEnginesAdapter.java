/*
 * RecyclerView adapter that inflates one row per search engine, shows its name and icon, and
 * highlights the row whose name matches the given default, ignoring case. A tap on a row passes
 * that row's bound model to the supplied listener. The list is kept by reference as passed, and a
 * null list yields zero rows.
 */
package com.garlavo.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garlavo.R;
import com.garlavo.listeners.MyBrowserSearchEnginesListener;
import com.garlavo.models.MyBrowserSearchEngine;
import com.renlatec.common.ui.themes.ThemeUtils;

import java.util.ArrayList;

/**
 * Search engines list adapter class.
 */

public class MyBrowserSearchEnginesAdapter extends RecyclerView.Adapter<MyBrowserSearchEnginesAdapter.ViewHolder> {

    private LayoutInflater mInflater;

    private android.content.Context mContext;

    private String mDefaultSearchEngineName;

    private MyBrowserSearchEnginesListener mListener;

    private ArrayList<MyBrowserSearchEngine> mSearchEngines;

    public MyBrowserSearchEnginesAdapter(Context context, ArrayList<MyBrowserSearchEngine> searchEngines, String defaultSearchEngineName, MyBrowserSearchEnginesListener searchEnginesListener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mSearchEngines = searchEngines;
        this.mDefaultSearchEngineName = defaultSearchEngineName;
        this.mListener = searchEnginesListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.mybrowser_search_engines_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // With a null list getItemCount returns 0, so this guard only mirrors that case.
        if (mSearchEngines != null) {
            holder.onBindView(mSearchEngines.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if(mSearchEngines != null) {
            return mSearchEngines.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is only rebound to
        // the position it was made for and styling never carries over between engines.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        MyBrowserSearchEngine searchEngine;

        TextView engineName;
        ImageView engineIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            engineName = itemView.findViewById(R.id.engineName);
            engineIcon = itemView.findViewById(R.id.engineIcon);
        }

        /**
         * Binds view components with the data
         * @param searchEngine Search engine model contains item data
         */
        public void onBindView(MyBrowserSearchEngine searchEngine) {
            // Kept for onClick, which reports whichever engine was last bound to this holder.
            this.searchEngine = searchEngine;

            String name = searchEngine.getEngineName();
            // With a null or empty name the text, color and font stay at the layout defaults.
            if (!TextUtils.isEmpty(name)) {
                engineName.setText(name);

                // Default engine goes highlighted:
                if (!TextUtils.isEmpty(mDefaultSearchEngineName)
                        && mDefaultSearchEngineName.toLowerCase().equals(name.toLowerCase())) {                // Match search engine with the default search engine name and change UI
                    // Both names are lowercased in the default locale before comparing, so a
                    // default of "Google" highlights an engine named "google".
                    engineName.setTextColor(ThemeUtils.getThemedColorValue(mContext, R.attr.MPTheme_HighlightColor_Positive));

                    // Set font to bold
                    Typeface defaultTypeFace = ResourcesCompat.getFont(mContext, R.font.renlatec_font_bold);
                    engineName.setTypeface(defaultTypeFace);
                } else {
                    engineName.setTextColor(ThemeUtils.getThemedColorValue(mContext, R.attr.MPTheme_ForegroundColor));

                    // Set font to regular
                    Typeface defaultTypeFace = ResourcesCompat.getFont(mContext, R.font.renlatec_font_regular);
                    // Both branches set color and font, so rebinding replaces any earlier
                    // highlight instead of leaving it.
                    engineName.setTypeface(defaultTypeFace);
                }
            }

            Bitmap icon = searchEngine.getEngineIcon();
            // A null icon leaves the image view showing whatever the layout gave it.
            if (icon != null) {
                engineIcon.setImageBitmap(icon);
            }
        }

        @Override
        public void onClick(View v) {
            // With a null listener, taps do nothing; searchEngine is still null if the row is
            // tapped before any bind.
            if (mListener != null) {
                mListener.onEngineClicked(searchEngine);
            }
        }
    }
}
