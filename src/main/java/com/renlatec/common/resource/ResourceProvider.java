package com.renlatec.common.resource;

/**
 * This class is designed to abstract the loading of resources.
 * This will be used as a layer in between the UI and the Models to defer implementation
 * specific string retrieval to the application layer.
 */


public interface ResourceProvider {
    /**
     * get string from string.xml as format string.
     */
    String getString(int resourceId, Object... formatArgs);

    /**
     * get simple string from string.xml.
     */
    String getString(int resourceId);

    /**
     * get color from Color.xml.
     */
    int getColor(int resourceID);

    /**
     * get color from the current theme.
     */
    int getThemeColor(int resourceID);

}
