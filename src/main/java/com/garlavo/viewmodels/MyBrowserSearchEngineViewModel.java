package com.garlavo.viewmodels;

import android.graphics.Bitmap;

import androidx.lifecycle.ViewModel;

import com.garlavo.managers.MyBrowserManager;
import com.garlavo.managers.MyBrowserSettingsManager;
import com.garlavo.models.MyBrowserSearchEngine;

import java.util.ArrayList;
import java.util.List;

import mozilla.components.browser.search.SearchEngine;

/**
 * View Model for search engine
 */

public class MyBrowserSearchEngineViewModel extends ViewModel {

    /**
     * Gets the list of all available search engines
     * @return Search engine list
     */
    public ArrayList<MyBrowserSearchEngine> getFocusMozillaSearchEngines() {
        // One model is built per engine, in the manager's order, and an empty list gives an empty
        // result.
        List<SearchEngine> searchEngines = MyBrowserManager.getInstance().getSearchEngineList();

        ArrayList<MyBrowserSearchEngine> searchEngineList = new ArrayList<>();

        for (SearchEngine s: searchEngines) {
            String name = s.getName();
            Bitmap icon = s.getIcon();
            searchEngineList.add(new MyBrowserSearchEngine(name, icon));
        }

        return searchEngineList;
    }

    /**
     * Gets default search engine selected by the user
     * @return Search engine name as string
     */
    public String getFocusDefaultSearchEngine() {
        // Returns the stored name, which the adapter compares with engine names, ignoring case, to
        // pick the highlighted row.
        return MyBrowserSettingsManager.getInstance().getDefaultSearchEngine();
    }

    /**
     * Sets the search engine selected
     * @param searchEngineName Search engine name
     */
    public void setFocusDefaultSearchEngine(String searchEngineName) {
        MyBrowserSettingsManager.getInstance().setDefaultSearchEngine(searchEngineName);
    }
}
