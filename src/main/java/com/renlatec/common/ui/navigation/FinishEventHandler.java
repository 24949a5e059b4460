/*
 * Event handler that closes its activity, first setting the received integer as the activity
 * result when one is given.
 */
package com.renlatec.common.ui.navigation;

import androidx.fragment.app.FragmentActivity;

import com.renlatec.common.arch.EventHandler;

/**
 * Implementation of default event handler inner android Activity.
 */
public class FinishEventHandler extends EventHandler<Integer> {

    private FragmentActivity mActivity;

    public FinishEventHandler(FragmentActivity activity) {
        super(activity, activity);
        mActivity = activity;
    }

    @Override
    public void handleData(Integer data) {
        // A null value finishes with no result set; otherwise the value becomes the result code
        // before finishing.
        if (data == null) {
            mActivity.finish();
        } else {
            mActivity.setResult(data);
        }
        mActivity.finish();
    }
}
