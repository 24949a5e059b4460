package com.renlatec.common.ui.views;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

/**
 * View widget which uses {@link AppCompatActivity} as LifecycleOwner instead of Fragment.
 */
public class CustomView<T extends ViewModel> extends FrameLayout {

    protected AppCompatActivity mParentActivity;
    protected T mViewModel;

    /**
     * Create instance of the View with specific view model.
     */
    public CustomView(AppCompatActivity activity, Class<T> viewModelClass) {
        super(activity);
        mParentActivity = activity;
        // The view model is stored in the activity's ViewModelStore under the string form of this
        // view's id. Views with the same id share one instance.
        String viewId = String.valueOf(getId());
        mViewModel = ViewModelProviders.of(activity).get(viewId, viewModelClass);
    }

    protected LifecycleOwner getLifecycleOwner() {
        return mParentActivity;
    }
}
