package com.garlavo.listeners;

import com.garlavo.models.MyBrowserSearchEngine;

/**
 * Callback for a click on one search engine entry.
 */
public interface MyBrowserSearchEnginesListener {

    void onEngineClicked(MyBrowserSearchEngine searchEngine);
}
