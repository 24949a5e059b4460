/*
 * Shows a non-cancelable progress dialog while it receives true and removes it on false, keeping
 * the shown dialog in mDialog so repeated values of the same state change nothing. Tag and text
 * may be customized; they are read only when the next dialog is created.
 */
package com.renlatec.common.ui.views;

import androidx.fragment.app.FragmentActivity;

import com.renlatec.common.R;
import com.renlatec.common.arch.EventHandler;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.ui.dialogs.AndroidProgressDialog;
import com.renlatec.common.util.RenlaTecUiUtils;

/**
 * Loading dialog event handler implementation.
 */
public class LoadingDialogEventHandler extends EventHandler<Boolean> {

    private static final String TAG = "LoadingDialogEventHandler";
    private static final String DIALOG_DEFAULT_TAG = "LoadingDialogEventHandler";

    private FragmentActivity mActivity;
    /**
     * Non-null exactly while a dialog is considered shown; it is the only state the show and
     * dismiss branches check.
     */
    private AndroidProgressDialog mDialog;
    private StringModel mDialogText;
    private String mDialogTag;

    public LoadingDialogEventHandler(FragmentActivity parentActivity) {
        super(parentActivity, parentActivity);

        mDialogText = new StringModel(R.string.renlatec_default_progress_message);
        mDialogTag = DIALOG_DEFAULT_TAG;
        mActivity = parentActivity;
    }

    /**
     * Set custom dialog tag.
     */
    public void setDialogTag(String dialogTag) {
        mDialogTag = dialogTag;
    }

    /**
     * Set custom loading dialog text.
     */
    public void setDialogText(StringModel dialogText) {
        mDialogText = dialogText;
    }

    @Override
    public void handleData(Boolean isLoading) {
        // isLoading is unboxed, so a null value would throw. A true while a dialog exists and a
        // false while none exists both fall through without effect.
        if (isLoading && mDialog == null) {
            // start showing loading dialog
            mDialog = new AndroidProgressDialog();
            mDialog.setMessage(mDialogText.loadString(getResourceProvider()));
            mDialog.setCancelable(false);

            RenlaTecUiUtils.showDialogWithTransition(mActivity, mDialog, mDialogTag);

        } else if (!isLoading && mDialog != null) {
            // dismiss loading state
            mActivity.getSupportFragmentManager().beginTransaction().remove(mDialog).commit();
            mDialog = null;
        }
    }
}
