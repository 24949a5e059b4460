/*
 * Stand-in for org.mozilla.focus.searchsuggestions.SearchSuggestionsPreferences of the Focus
 * browser module, whose source is not in the tree.
 */
package org.mozilla.focus.searchsuggestions;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class SearchSuggestionsPreferences {

    public static final String PREF_SHOW_SEARCH_SUGGESTIONS = "pref_show_search_suggestions";

    private final SharedPreferences preferences;

    public SearchSuggestionsPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Turns off sending typed text to the search engine for suggestions. */
    public void disableSearchSuggestions() {
        preferences.edit().putBoolean(PREF_SHOW_SEARCH_SUGGESTIONS, false).apply();
    }
}
