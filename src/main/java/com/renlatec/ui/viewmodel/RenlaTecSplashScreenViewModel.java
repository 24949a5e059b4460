package com.renlatec.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.renlatec.common.arch.ICommonStreams;
import com.renlatec.common.arch.SingleLiveEvent;
import com.renlatec.common.arch.ViewModelExtensions;
import com.renlatec.common.config.ConfigurationManager;
import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.common.util.log.MPRLog;

import io.reactivex.disposables.Disposable;

/**
 * Splash screen: in a debug build the debug options come first; then the remote configuration is loaded,
 * and the splash continues once the load has finished, whether it succeeded or not.
 */
public class RenlaTecSplashScreenViewModel extends ViewModel {

    private static final String TAG = "RenlaTecSplashScreenVM";

    private final ViewModelExtensions mExtensions = new ViewModelExtensions();
    private final SingleLiveEvent<Boolean> mContinueSplashScreenEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Boolean> mShowDebugScreen = new SingleLiveEvent<>();
    private Disposable mLoadDisposable;

    public ICommonStreams getCommonStreams() {
        return mExtensions;
    }

    public LiveData<Boolean> getContinueSplashScreenEvent() {
        return mContinueSplashScreenEvent;
    }

    public LiveData<Boolean> getShowDebugScreen() {
        return mShowDebugScreen;
    }

    public void onScreenStarted() {
        if (DebugLevelManager.instance().isDebugBuild()) {
            mShowDebugScreen.setValue(true);
        } else {
            loadConfigurationAndContinue();
        }
    }

    public void onDebugScreenFinished() {
        loadConfigurationAndContinue();
    }

    private void loadConfigurationAndContinue() {
        mLoadDisposable = ConfigurationManager.instance().load()
                .subscribe(() -> mContinueSplashScreenEvent.setValue(true), throwable -> {
                    MPRLog.e(TAG, "loadConfigurationAndContinue: configuration not loaded", throwable);
                    mContinueSplashScreenEvent.setValue(true);
                });
    }

    @Override
    protected void onCleared() {
        if (mLoadDisposable != null) {
            mLoadDisposable.dispose();
        }
    }
}
