/*
 * Backs the service login screen: it only exposes a shared stream helper for common UI messages,
 * and its screen-start hook has an empty body.
 */
package com.renlatec.mypermissions.viewmodels;

import androidx.lifecycle.ViewModel;

import com.renlatec.common.arch.ICommonStreams;
import com.renlatec.common.arch.ViewModelExtensions;

public class MyPermissionsServiceLoginViewModel extends ViewModel {
    private final static String TAG = "MyPermissionsServiceLoginViewModel";

    private ViewModelExtensions mExtensions = new ViewModelExtensions();

    //
    // constructor
    //

    public MyPermissionsServiceLoginViewModel() {

    }

    //
    // CommonStreamsHolder
    //

    public ICommonStreams getCommonStreams() {
        // The same ViewModelExtensions instance is returned on every call, since the field is only
        // assigned at construction.
        return mExtensions;
    }

    //
    // public
    //

    public void onScreenStarted() {

    }
}
