/*
 * Gathers dialog settings through setters and packs them into a Bundle of Key_GeneralDialog_*
 * entries for DialogRendererV4_General, wrapped in a BaseDialogFragment that carries the builder's
 * screen name. Nullable settings are written only when set, so for the rest the renderer falls
 * back to its own defaults. The cancellable flag and the dialog type are always written.
 * setDialogType must be called before buildDialog or show, because the type's ordinal is read
 * without a null check. Each build creates a fresh Bundle and fragment, so one builder can produce
 * several dialogs.
 */
package com.renlatec.old.mypermissions.v4.dialog;

import android.os.Bundle;

import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.ui.BaseDialogFragment;
import com.renlatec.old.mypermissions.ui.FragmentController;

/**
 * Collects optional settings for a DialogRendererV4_General dialog and packs them into a Bundle.
 * Any setter left unused makes the renderer use its own default, except the dialog type, which
 * every dialog needs.
 */
public class DialogBuilder implements IntentKeys {

    /**
     * Resource ids and values are boxed so that null can mean unset, which keeps that key out of
     * the Bundle.
     */
    Integer titleId;
    /**
     * When set, the renderer shows this text, parsed as HTML, in place of bodyId.
     */
    private String body;
    Integer bodyId;
    Integer buttonOkId;
    Integer buttonCancelId ;
    Integer buttonOkColor ;
    Integer buttonsSize;
    Integer buttonDevId;
    boolean isBodyHtml = false;
    V4_DialogsIds dialogType;
    /**
     * Defaults to false and is always sent, so a dialog is not cancellable unless
     * setCancellable(true) is called.
     */
    boolean cancellable;
    private final String dialogName;

    public DialogBuilder(String dialogName){
        this.dialogName = dialogName;
    }

    public void setDialogType(V4_DialogsIds type) {
        this.dialogType = type;
    }

    public void setButtonDevId(Integer buttonDevId) {
        this.buttonDevId = buttonDevId;
    }

    public void setTitleId(Integer titleId){
        this.titleId = titleId;
    }

    public void setBodyAsString(String body){
        this.body = body;
    }

    public void setBodyId(Integer bodyId){
        this.bodyId = bodyId;
    }

    public void setButtonOkId(Integer buttonOkId){
        this.buttonOkId = buttonOkId;
    }

    public void setButtonCancelId(Integer buttonCancelId){
        this.buttonCancelId = buttonCancelId;
    }

    public void setButtonOkColor(Integer buttonOkColor){
        this.buttonOkColor = buttonOkColor;
    }

    public void setButtonsSize(Integer buttonsSize){
        this.buttonsSize = buttonsSize;
    }

    public void setCancellable(boolean cancellable){
        this.cancellable = cancellable;
    }

    /**
     * Builds a new fragment on each call and hands it to the controller to replace whatever
     * occupies the given container view.
     */
    public final void show(FragmentController controller, int containerFrameLayoutViewId) {
        controller.replaceFragment(buildDialog(), containerFrameLayoutViewId, true, null);
    }

    public void setBodyIsHtml() {
        this.isBodyHtml = true;
    }

    public final BaseDialogFragment buildDialog(){
        Bundle extras = new Bundle();
        if( titleId != null){
            extras.putInt("Key_GeneralDialog_Title", titleId);
        }
        if( bodyId != null){
            extras.putInt("Key_GeneralDialog_BodyId", bodyId);
        }
        if (body != null){
            extras.putString("Key_GeneralDialog_Body", body);
        }
        if( buttonOkId != null){
            extras.putInt("Key_GeneralDialog_OkButtonLabel", buttonOkId);
        }
        if( buttonCancelId != null){
            extras.putInt("Key_GeneralDialog_CancelButtonLabel", buttonCancelId);
        }
        if( buttonOkColor != null){
            extras.putInt("Key_GeneralDialog_OkButtonColor", buttonOkColor);
        }
        if( buttonDevId != null){
            extras.putInt("Key_GeneralDialog_DevButtonLabel", buttonDevId);
        }
        if (isBodyHtml){
            extras.putBoolean("Key_GeneralDialog_BodyIsHtml", isBodyHtml);
        }
        if( buttonsSize != null){
            extras.putInt("Key_GeneralDialog_ButtonsSize", buttonsSize);
        }
        extras.putBoolean("Key_GeneralDialog_Cancellable", cancellable);
        // Stored as the enum ordinal, so reordering V4_DialogsIds changes the number a dialog is
        // sent with.
        extras.putInt("Key_GeneralDialog_Type", dialogType.ordinal());
        BaseDialogFragment dialog = new BaseDialogFragment(DialogRendererV4_General.class, extras );
        dialog.setScreenName(dialogName);
        return dialog;
    }
}
