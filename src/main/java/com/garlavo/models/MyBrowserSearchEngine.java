/*
 * Plain mutable holder that pairs a search engine's display name with its icon bitmap; both are
 * stored exactly as passed, so either may be null, and the setters replace them in place.
 */
package com.garlavo.models;

import android.graphics.Bitmap;

/**
 * Search engine model.
 */
public class MyBrowserSearchEngine {

    private String engineName;
    private Bitmap engineIcon;

    public MyBrowserSearchEngine(String engineName, Bitmap engineIcon) {
        this.engineName = engineName;
        this.engineIcon = engineIcon;
    }

    public String getEngineName() {
        return engineName;
    }

    public void setEngineName(String engineName) {
        this.engineName = engineName;
    }

    public Bitmap getEngineIcon() {
        return engineIcon;
    }

    public void setEngineIcon(Bitmap engineIcon) {
        this.engineIcon = engineIcon;
    }
}
