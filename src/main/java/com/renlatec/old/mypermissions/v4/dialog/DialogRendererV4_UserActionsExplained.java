/*
 * Renders an explanation dialog with an uninstall button label and one of two title/body text
 * pairs, chosen from a boolean argument. renderImpl depends on extractViews having run first,
 * because it uses the buttonUninstall field set there. The dialog's id is the ordinal of
 * V4_DialogsIds.UserActionsExplained.
 */
package com.renlatec.old.mypermissions.v4.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.ui.BaseDialogRenderer;

public class DialogRendererV4_UserActionsExplained extends BaseDialogRenderer
{
    /**
     * This field is set in extractViews and stays null until then.
     */
    private TextView buttonUninstall;

    public DialogRendererV4_UserActionsExplained()
    {
        super(R.layout.v4_dialog__user_actions_explained, V4_DialogsIds.UserActionsExplained.ordinal(), "/v4/PM/UserActionsExplained");
    }

    //******************************************************************************************************************
    //*** Overrides
    //******************************************************************************************************************
    @Override
    protected void extractViews(View root)
    {
        setCancellable(true);
        root.findViewById(R.id.ButtonDialog_OK).setOnClickListener(this);

        buttonUninstall = (TextView) root.findViewById(R.id.Button_Uninstall);
    }

    //******************************************************************************************************************
    //*** Rendering
    //******************************************************************************************************************
    @Override
    protected void renderImpl(final Bundle args)
    {
        buttonUninstall.setText(args.getString("Key_UserActionsExplained_Uninstall"));

        // The two pairs are exclusive. When the flag is false or absent (getBoolean defaults to
        // false), the Trust views show and the Distrust views are GONE. When it is true, the
        // reverse holds.
        boolean isTrusted = !args.getBoolean("Key_UserActionsExplained_Trusted");
        getRootView().findViewById(R.id.Trust_Title).setVisibility(isTrusted ? View.VISIBLE : View.GONE);
        getRootView().findViewById(R.id.Trust_Body).setVisibility(isTrusted ? View.VISIBLE : View.GONE);

        getRootView().findViewById(R.id.Distrust_Title).setVisibility(!isTrusted ? View.VISIBLE : View.GONE);
        getRootView().findViewById(R.id.Distrust_Body).setVisibility(!isTrusted ? View.VISIBLE : View.GONE);
    }
}
