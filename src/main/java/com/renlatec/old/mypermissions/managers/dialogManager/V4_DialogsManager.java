/*
 * Shows dialogs on an activity supplied to posted activity actions. The network error dialog takes
 * its title, body and type from the error kind, offers retry and environment buttons, and forwards
 * one button click to the caller's listener before unregistering its wrapper.
 */
package com.renlatec.old.mypermissions.managers.dialogManager;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.NetworkError;
import com.renlatec.old.mypermissions.ui.ActivityStackAction;
import com.renlatec.old.mypermissions.ui.BaseActivity;
import com.renlatec.old.mypermissions.ui.BaseDialogFragment;
import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.ui.v0.DebugUtils;
import com.renlatec.old.mypermissions.v4.dialog.DialogBuilder;
import com.renlatec.old.mypermissions.v4.dialog.V4_DialogsIds;

public class V4_DialogsManager extends BaseManager {

    /**
     * Runs the environment dialog builder on the activity that the posted action receives.
     */
    public final void openEnvironmentsDialog() {
        miniCy.postActivityAction(new ActivityStackAction() {
            @Override
            public void execute(BaseActivity activity) {
                DebugUtils.buildEnvironmentDialog(activity);
            }
        });


    }


    public void showNetworkErrorDialog(final NetworkError networkError, final BaseDialogFragment.OnDialogButtonClickListener listener) {

        postActivityAction(new ActivityStackAction() {
            @Override
            public void execute(final BaseActivity activity) {
                // The wrapper unregisters itself on its first click before forwarding it, so each
                // call sends at most one click to the caller's listener.
                activity.addListener(new BaseDialogFragment.OnDialogButtonClickListener() {

                    //NetworkDialog action
                    @Override
                    public void onDialogButtonClicked(int buttonId, int dialogId) {
                        activity.removeListener(this);


                        listener.onDialogButtonClicked(buttonId, dialogId);


                    }
                });

                DialogBuilder builder = new DialogBuilder(null);


                // Every error kind except NetworkError.Unknown is shown as an unreachable server;
                // Unknown alone gets the generic server-error texts and type.
                if (networkError != NetworkError.Unknown) {

                    builder.setTitleId(R.string.V4_ErrorHandling__ServerUnreachableTitle);
                    builder.setBodyId(R.string.V4_ErrorHandling__ServerUnreachableSubTitle);
                    builder.setDialogType(V4_DialogsIds.ServerUnreachable);
                } else {
                    builder.setTitleId(R.string.V4_ErrorHandling__ServerErrorTitle);
                    builder.setBodyId(R.string.V4_ErrorHandling__ServerErrorSubTitle);
                    builder.setDialogType(V4_DialogsIds.ServerError);
                }


                // Both branches share the environment and retry buttons; the dialog is cancellable
                // and is shown in the DialogFrame container.
                builder.setButtonDevId(R.string.V4_Debug_Text__Environment);
                builder.setButtonOkId(R.string.V4_Text__Retry);
                builder.setCancellable(true);
                builder.show(activity.getFragmentController(), R.id.DialogFrame);
            }
        });
    }

    @Override
    protected void init() {

    }

}
