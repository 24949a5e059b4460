/*
 * Base for screens that confirm a new lock. The constructor builds a CommonViews helper on the
 * parent activity and subscribes it to the view model's common streams, so shared UI reacts
 * without each subclass wiring it. Subclasses implement goBack and reset and report outcomes
 * through the protected publish methods. Each publish method forwards to the single optional
 * LockConfirmListener and does nothing while no listener is set.
 */
package com.renlatec.securitycenter.views.views;

import androidx.appcompat.app.AppCompatActivity;

import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.views.CustomView;
import com.renlatec.securitycenter.viewmodels.BaseLockConfirmViewModel;

public abstract class BaseLockConfirmView<T extends BaseLockConfirmViewModel> extends CustomView<T> {

    private CommonViews mCommonViews;
    private LockConfirmListener mListener;

    public BaseLockConfirmView(AppCompatActivity parentActivity, Class<T> viewModelClass) {
        super(parentActivity, viewModelClass);
        mCommonViews = new CommonViews(mParentActivity);
        mCommonViews.observeCommonStreams(mViewModel.getCommonStreams());
    }

    public abstract void goBack();

    public abstract void reset();

    /**
     * Replaces any earlier listener. Passing null makes all three publish methods silent.
     */
    public void setLockConfirmListener(LockConfirmListener listener) {
        this.mListener = listener;
    }

    protected void publishLockResult(CharSequence result) {
        if (mListener != null) mListener.onLockConfirmed(result);
    }

    protected void publishCancel() {
        if (mListener != null) mListener.onCancel();
    }

    protected void publishFailure() {
        if (mListener != null) mListener.onFailure();
    }

    public interface LockConfirmListener {
        void onLockConfirmed(CharSequence result);

        void onFailure();

        void onCancel();
    }
}
