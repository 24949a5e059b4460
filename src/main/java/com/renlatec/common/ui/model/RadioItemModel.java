package com.renlatec.common.ui.model;

import com.renlatec.common.resource.StringModel;

/**
 * One row of a radio list: an id, a title and an optional description.
 */
public class RadioItemModel {

    private Object mId;
    private StringModel mTitle;
    private StringModel mDescription;
    private boolean mEnabled = true;

    public RadioItemModel(Object id, StringModel title) {
        this(id, title, null);
    }

    public RadioItemModel(Object id, StringModel title, StringModel description) {
        mId = id;
        mTitle = title;
        mDescription = description;
    }

    public Object getId() {
        return mId;
    }

    public void setId(Object id) {
        mId = id;
    }

    public StringModel getTitle() {
        return mTitle;
    }

    public void setTitle(StringModel title) {
        mTitle = title;
    }

    public StringModel getDescription() {
        return mDescription;
    }

    public void setDescription(StringModel description) {
        mDescription = description;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
