/*
 * Base broadcast receiver that keeps the Context from onReceive and routes analytics, Crashlytics
 * logs, toasts, manager lookups, Gson and event dispatch through the BaseApplicationHelper
 * singleton and its BL manager. The logging helpers tag messages with the concrete subclass's
 * simple name. Subclasses that override onReceive need to call super so the stored context is set.
 */
package com.renlatec.old.mypermissions.ui;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.Log;
import com.renlatec.old.mypermissions.interfaces.BL_ManagerDelegator;

public abstract class BaseReceiver extends BroadcastReceiver implements BL_ManagerDelegator {

    protected final String TAG = getClass().getSimpleName();
    /**
     * Null until onReceive runs, and getMyApplication dereferences it.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
    }

    @Override
    public Gson getGson() {
        // Each delegating method fetches the helper singleton and its BL manager on every call
        // rather than caching them.
        return BaseApplicationHelper.getInstance().getBL_Manager().getGson();
    }

    @Override
    public final <Type extends BaseManager> Type getManager(Class<Type> clazz) {
        return BaseApplicationHelper.getInstance().getManager(clazz);
    }

    private Application getMyApplication() {
        return (Application) context.getApplicationContext();
    }

    public final void logVerbose(String msg) {
        Log.v(TAG, msg);
    }

    public final void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public final void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public final void logWarning(String msg) {
        Log.w(TAG, msg);
    }

    public final void logWarning(String msg, Throwable ex) {
        Log.w(TAG, msg, ex);
    }

    public final void logError(String msg) {
        Log.e(TAG, msg);
    }

    public final void logError(Throwable ex) {
        Log.e(TAG, ex);
    }

    public final void logError(String msg, Throwable ex) {
        Log.e(TAG, msg, ex);
    }

    /**
     * The format overloads run String.format before logging. A call with only a message binds to
     * the single-String overload. logWarning or logError with a Throwable as second argument binds
     * to the (String, Throwable) overload, not to these.
     */
    public final void logVerbose(String format, Object... args) {
        Log.v(TAG, String.format(format, args));
    }

    public final void logDebug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public final void logInfo(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public final void logWarning(String format, Object... args) {
        Log.w(TAG, String.format(format, args));
    }

    public final void logError(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }

    @Override
    public void sendCrashlyticsLog(String msg) {
        BaseApplicationHelper.getInstance().getBL_Manager().sendCrashlyticsLog(msg);
    }

    @Override
    public void sendCrashlyticsLog(String format, Object... args) {
        BaseApplicationHelper.getInstance().getBL_Manager().sendCrashlyticsLog(format, args);
    }

    @Override
    public void sendEvent(String category, String action, String label, long value) {
        BaseApplicationHelper.getInstance().getBL_Manager().sendEvent(category, action, label, value);
    }

    @Override
    public void sendException(String msg, Throwable ex, boolean fatal) {
        BaseApplicationHelper.getInstance().getBL_Manager().sendException(msg, ex, fatal);
    }

    @Override
    public void sendView(String screen) {
        BaseApplicationHelper.getInstance().getBL_Manager().sendView(screen);
    }

    @Override
    public void sendView(String scrollScreen, Object... args) {
        BaseApplicationHelper.getInstance().getBL_Manager().sendView(scrollScreen, args);
    }

    protected final void toastShort(int resId, Object... args) {
        BaseApplicationHelper.getInstance().getBL_Manager().toast(Toast.LENGTH_SHORT, resId, args);
    }

    protected final void toastLong(int resId, Object... args) {
        BaseApplicationHelper.getInstance().getBL_Manager().toast(Toast.LENGTH_LONG, resId, args);
    }

    protected final void debug_toast(String msg) {
        BaseApplicationHelper.getInstance().getBL_Manager().toastDebug(msg);
    }

    protected final <T> void dispatchEvent(Class<T> clazz, Processor<T> processor) {
        // Reads the helper's miniCy field directly and creates it on demand, so an event sent
        // before it exists still reaches the modules. Unlike BaseManager.dispatchEvent, nothing is
        // posted to an activity.
        MiniCy miniCy = BaseApplicationHelper.getInstance().miniCy;
        if (miniCy == null) {
            BaseApplicationHelper.getInstance().createMiniCy();
            miniCy = BaseApplicationHelper.getInstance().miniCy;
        }
        miniCy.processModulesOfType(clazz, processor);
    }


}
