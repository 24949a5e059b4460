package com.renlatec;

import android.app.Application;

public class RenlaTecApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
