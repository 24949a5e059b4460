/*
 * Edit text that takes its font from XML attributes through the app-wide FontsManager. It also
 * lets a listener take over the back key before the input method handles it.
 */
package com.renlatec.old.mypermissions.v4.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.renlatec.old.mypermissions.managers.FontsManager;
import com.renlatec.old.mypermissions.ui.BaseApplicationHelper;

public final class FontableEditText extends EditText {

    //region Interface
    public interface OnBackPressedListener {
        /**
         * Called when the back key is released and the key event reaches this view before the
         * input method.
         */
        public void onBackPressed();
    }
    //endregion

    //region Members
    OnBackPressedListener backPressedListener;
    //endregion

    //region Constructor
    public FontableEditText(Context context, AttributeSet attrs, int defStyle) {
        // There is no context-only constructor, so every instance runs the font lookup on its
        // attribute set.
        super(context, attrs, defStyle);
        setFonts(context, attrs);
    } //FontableEditText

    public FontableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFonts(context, attrs);
    } //FontableEditText

    //endregion

    //region Methods

    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Only the release of the back key is intercepted; the press goes to super. When a
        // listener is set, returning true consumes the release and skips the default back
        // handling. Without a listener the default handling applies.
        if ((KeyEvent.KEYCODE_BACK == keyCode)) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (backPressedListener != null) {
                    backPressedListener.onBackPressed();
                    return true;
                }
            }
        }
        return super.onKeyPreIme(keyCode, event);
    } //onKeyPreIme

    public void setOnBackPressedListener(OnBackPressedListener backPressedListener) {
        this.backPressedListener = backPressedListener;
    } //setOnBackPressedListener

    //endregion

    //region Fonts methods
    private void setFonts(Context context, AttributeSet attrs) {
        BaseApplicationHelper.getInstance().getManager(FontsManager.class).setFontFromAttributeSet(context, attrs, this);
    } //setFonts
    //endregion

}
