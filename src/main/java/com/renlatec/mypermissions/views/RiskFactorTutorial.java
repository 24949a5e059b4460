/*
 * Builds the risk-factor tutorial body by inflating one fixed layout; the args bundle is ignored.
 */
package com.renlatec.mypermissions.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.mypermissions.core.R;
import com.renlatec.common.ui.ViewFactory;

public class RiskFactorTutorial implements ViewFactory {
    @Override
    public View createView(Context context, Bundle args) {
        // With a null parent, the layout root's own layout params are not applied until the caller
        // attaches the view.
        return LayoutInflater.from(context).inflate(R.layout.permissions_risk_factor_tutorial, null);
    }
}
