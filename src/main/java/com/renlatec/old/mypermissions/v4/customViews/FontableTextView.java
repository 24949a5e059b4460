/*
 * Text view that sets its typeface from XML attributes through the app-wide FontsManager.
 */
package com.renlatec.old.mypermissions.v4.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renlatec.old.mypermissions.managers.FontsManager;
import com.renlatec.old.mypermissions.ui.BaseApplicationHelper;

public class FontableTextView extends TextView {

    //region Constructor
    public FontableTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setFonts(context, attrs);
    } //FontableTextView

    public FontableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFonts(context, attrs);
    } //FontableTextView

    public FontableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFonts(context, attrs);
    } //FontableTextView

    public FontableTextView(Context context) {
        // No attribute set is available here, so no font is applied.
        super(context);
    } //FontableTextView

    //endregion

    //region Fonts methods
    private void setFonts(Context context, AttributeSet attrs) {

        // In a layout editor preview the font lookup is skipped and the default typeface is drawn.
        if (isInEditMode()) {
            return;
        }

        BaseApplicationHelper.getInstance().getManager(FontsManager.class).setFontFromAttributeSet(context, attrs, this);
    } //setFonts
    //endregion
}
