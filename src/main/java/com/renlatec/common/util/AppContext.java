package com.renlatec.common.util;

import android.app.Application;
import android.content.Context;

/**
 * Wraps an {@link android.content.Context} that represents the application context.
 *
 */
public class AppContext {

    private static Context sAppContext;

    private static Application sAppObject;

    /**
     * @return global {@link android.content.Context}
     */
    public static Context get() {
        // Returns null until set() has been called.
        return sAppContext;
    }

    /**
     * Sets the global {@link android.app.Application} context.
     *
     * @param app the Application that contains global context
     */
    public static void set(Application app) {
        sAppObject = app;
        // app must not be null.
        sAppContext = app.getApplicationContext();
    }

    /**
     * Sets the shared context.
     */
    public static void updateContext(Context context) {
        // Replaces only what get() returns; getApplication() keeps the object passed to set().
        sAppContext = context;
    }

    public static Application getApplication() {
        return sAppObject;
    }

}
