package com.renlatec.ui.popup.whatsnew.model;

import java.io.Serializable;

/**
 * One new feature shown in the what's-new popup: texts, an optional link or screen to open, and an icon.
 */
public class WhatsNewData implements Serializable {

    private final String mTitle;
    private final String mContent;
    private final String mLink;
    private final String mClassName;
    private final int mIconResID;

    public WhatsNewData(String title, String content, String link, String className, int iconResID) {
        mTitle = title;
        mContent = content;
        mLink = link;
        mClassName = className;
        mIconResID = iconResID;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public String getLink() {
        return mLink;
    }

    public String getClassName() {
        return mClassName;
    }

    public int getIconResID() {
        return mIconResID;
    }
}
