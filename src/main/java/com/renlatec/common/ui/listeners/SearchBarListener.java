/*
 * Callbacks for reporting search text changes and toggling of search mode.
 */
package com.renlatec.common.ui.listeners;

public interface SearchBarListener {

    void onTextChanged(String text);

    void onSearchModeActive(boolean isSearchActive);

}
