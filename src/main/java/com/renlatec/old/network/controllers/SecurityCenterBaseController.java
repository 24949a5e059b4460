package com.renlatec.old.network.controllers;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Base of the legacy security centre request controllers: a progress dialog while a request runs.
 */
public class SecurityCenterBaseController {

    private ProgressDialog mProgressDialog;

    protected void showProgressDialog(Context context) {
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
}
