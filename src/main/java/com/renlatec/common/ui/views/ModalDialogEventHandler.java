/*
 * Shows a modal message dialog for each StringModel it receives, resolving the text through the
 * handler's resource provider and showing it with the configured tag.
 */
package com.renlatec.common.ui.views;

import androidx.fragment.app.FragmentActivity;

import com.renlatec.common.arch.EventHandler;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.ui.dialogs.AndroidModalMessageDialog;
import com.renlatec.common.util.RenlaTecUiUtils;

/**
 * View layer consumer for handling modal message dialogs.
 */
public class ModalDialogEventHandler extends EventHandler<StringModel> {

    private static final String MODAL_MESSAGE_DEFAULT_TAG = "ModalDialogEventHandler";

    private FragmentActivity mActivity;
    /**
     * Defaults to MODAL_MESSAGE_DEFAULT_TAG; setDialogTag affects only dialogs shown afterwards.
     */
    private String mDialogTag;

    public ModalDialogEventHandler(FragmentActivity preferencesActivity) {
        super(preferencesActivity, preferencesActivity);
        mDialogTag = MODAL_MESSAGE_DEFAULT_TAG;
        mActivity = preferencesActivity;
    }

    /**
     * Set custom dialog tag.
     */
    public void setDialogTag(String dialogTag) {
        mDialogTag = dialogTag;
    }

    @Override
    public void handleData(StringModel stringModel) {
        // modal dialog
        AndroidModalMessageDialog dialog = new AndroidModalMessageDialog();
        // No reference to earlier dialogs is kept, so each event builds and shows a new dialog;
        // nothing here checks for one already on screen.
        dialog.setMessage(stringModel.loadString(getResourceProvider()));

        RenlaTecUiUtils.showDialogWithTransition(mActivity, dialog, mDialogTag);
    }
}
