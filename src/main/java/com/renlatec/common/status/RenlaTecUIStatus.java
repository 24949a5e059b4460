package com.renlatec.common.status;

import com.renlatec.common.resource.ColorModel;

/**
 * A feature's status as shown in a settings row (RenlaTecUiUtils.setupStatus): its label and the
 * colour of the label.
 */
public class RenlaTecUIStatus {

    private final CharSequence mText;
    private final ColorModel mTextColor;

    public RenlaTecUIStatus(CharSequence text, ColorModel textColor) {
        mText = text;
        mTextColor = textColor;
    }

    public CharSequence getText() {
        return mText;
    }

    public ColorModel getTextColor() {
        return mTextColor;
    }
}
