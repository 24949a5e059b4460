/*
 * Shows the risk-factor concept screen as a full-screen dialog over the bg_dim_black_70 colour.
 * The dialog can be cancelled, and because onClick is not overridden, its OK button reaches the
 * inherited click handler.
 */
package com.renlatec.old.mypermissions.v4.dialog;

import android.os.Bundle;
import android.view.View;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.ui.BaseDialogRenderer;

/**
 * V4_DIALOG in which our risk factor concept is explained
 */
public class DialogRendererV4_RiskFactorConceptExplained extends BaseDialogRenderer {

    protected DialogRendererV4_RiskFactorConceptExplained() {
        super(R.layout.v4_dialog__app_list_explained, V4_DialogsIds.RiskFactorConceptExplained.ordinal(), "/v4/PM/RiskScoreConceptExplained");
    }

    @Override
    protected void renderImpl(Bundle savedInstanceState) {
        // Both calls act on the hosting dialogFragment rather than on the inflated layout.
        dialogFragment.setBackgroundColor(getColor(R.color.bg_dim_black_70));
        dialogFragment.fullScreen();
    }

    @Override
    protected void extractViews(View rootView) {
        setCancellable(true);
        rootView.findViewById(R.id.ButtonDialog_OK).setOnClickListener(this);
    }
}
