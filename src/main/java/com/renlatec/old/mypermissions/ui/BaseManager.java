/*
 * Base for manager objects bound to a MiniCy instance through setManager. Almost every helper
 * forwards to that instance, so it must be set before any of them is called. Besides these
 * forwards, the class reads the sticky battery broadcast and checks whether a service
 * PendingIntent exists. It dispatches typed events to the active activity and to modules, and
 * posts work on the ThreadsManager handler named Background. It also keeps static helpers for an
 * elapsed-time clock derived from wall time and for small random numbers.
 */
package com.renlatec.old.mypermissions.ui;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.AndroidLogger;
import com.renlatec.old.mypermissions.interfaces.BL_ManagerDelegator;
import com.renlatec.old.mypermissions.managers.ThreadsManager;

import java.util.Random;

public abstract class BaseManager extends AndroidLogger implements BL_ManagerDelegator {

    /**
     * Assigned by setManager. Helpers that dereference it throw NullPointerException until then.
     */
    protected MiniCy miniCy;
    private ActivityStack activityStackHandler;

    /**
     * Setup hooks for subclasses. Nothing in this class calls init or postInit, so their timing is
     * set by the code that owns the managers.
     */
    protected abstract void init();

    protected void postInit() {
    }

    protected boolean isEmulator() {
        return MiniCyBuilder.getInstance().isEmulator();
    }

    protected boolean isBatteryAboveLevel(int batteryLevel) {
        Intent batteryIntent = getApplication().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        boolean rc = false;
        // registerReceiver with a null receiver only returns the last sticky battery broadcast.
        // When there is none, the method returns false.
        if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // 100 * level is computed in integers before the float division. With level 45 and
            // scale 50 this gives 90.0, so a threshold of 80 returns true and 90 returns false,
            // because the comparison is strict.
            float battery = 100 * level / (float) scale;
            rc = batteryLevel < battery;
        }

        return rc;
    }

    public boolean isRunning(Class<? extends Service> serviceClass) {
        final Intent intent = new Intent(MiniCyBuilder.getInstance().getApplication().getApplicationContext(), serviceClass);
        // With FLAG_NO_CREATE, getService returns null unless a matching PendingIntent with
        // request code 1 already exists. The result is therefore true only when such a
        // PendingIntent exists.
        return PendingIntent.getService(MiniCyBuilder.getInstance().getApplication().getApplicationContext(), 1, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null;
    }

    protected void onApplicationCrashed(Throwable ex) {
    }

    public final void setManager(MiniCy miniCy) {
        this.miniCy = miniCy;
    }

    public MiniCy getMiniCy() {
        return miniCy;
    }

    protected final boolean checkUsesPermission(String permission) {
        return getApplication()
                .getPackageManager().checkPermission(permission, getApplication().getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public final <Type extends BaseManager> Type getManager(Class<Type> clazz) {
        return miniCy.getManager(clazz);
    }

    protected final boolean isMainThread() {
        return miniCy.isMainThread();
    }

    protected final void toastDebug(String msg) {
        miniCy.toastDebug(msg);
    }

    public final void toastShort(int resId, Object... args) {
        miniCy.toast(Toast.LENGTH_SHORT, resId, args);
    }

    public final void toastLong(int resId, Object... args) {
        miniCy.toast(Toast.LENGTH_LONG, resId, args);
    }

    public final void toastLong(String msg) {
        miniCy.toast(msg, Toast.LENGTH_LONG);
    }

    public final String getString(int resId) {
        return miniCy.getString(resId);
    }

    public final String getString(int resId, Object... args) {
        return miniCy.getString(resId, args);
    }

    @Override
    public void sendEvent(String category, String action, String label, long value) {
        miniCy.sendEvent(category, action, label, value);
    }

    @Override
    public void sendException(String msg, Throwable ex, boolean fatal) {
        miniCy.sendException(msg, ex, fatal);
    }

    @Override
    public void sendView(String screen) {
        miniCy.sendView(screen);
    }

    @Override
    public void sendView(String scrollScreen, Object... args) {
        miniCy.sendView(scrollScreen, args);
    }

    public final boolean isDebug() {
        return miniCy.isDebug();
    }

    public Application getApplication() {
        return miniCy.getApplication();
    }

    protected final ContentResolver getContentResolver() {
        return miniCy.getContentResolver();
    }

    public final PackageManager getPackageManager() {
        return miniCy.getPackageManager();
    }

    protected final Configuration getConfiguration() {
        return miniCy.getConfiguration();
    }

    protected final int getVersionCode() {
        return miniCy.getVersionCode();
    }

    protected final SharedPreferences getSharedPreferences(String sharedPrefName, int mode) {
        return miniCy.getSharedPreferences(sharedPrefName, mode);
    }

    protected final Resources getResources() {
        return miniCy.getResources();
    }

    protected final String getPackageName() {
        return miniCy.getPackageName();
    }

    protected final Handler getUI_Handler() {
        return miniCy.getUI_Handler();
    }

    protected final void startActivity(Intent intent) {
        miniCy.startActivity(intent);
    }

    protected final Object getSystemService(String name) {
        return miniCy.getSystemService(name);
    }

    public void postActivityAction(ActivityStackAction action) {
        miniCy.postActivityAction(action);
    }

    public final void waitForDebugger() {
        miniCy.waitForDebugger();
    }

    public final <T> void dispatchEvent(Class<T> clazz, Processor<T> processor) {
        dispatchEvent(clazz, false, true, processor);
    }

    public final <T> void dispatchEvent(final Class<T> clazz, boolean targetActivity, Processor<T> processor) {
        dispatchEvent(clazz, targetActivity, true, processor);
    }

    /**
     * local adds delivery to the active activity through postActivityAction, and targetActivity
     * lets that happen even with no active activity. With the defaults (local true, targetActivity
     * false) and no active activity, the method returns before modules are processed as well.
     * local false skips the activity and reaches modules only.
     */
    protected final <T> void dispatchEvent(final Class<T> clazz, boolean targetActivity, boolean local, Processor<T> processor) {
        if (local && !targetActivity && !miniCy.hasActiveActivity())
            return;

        if (local)
            miniCy.postActivityAction(new ActivityStackAction() {
                @Override
                public void execute(BaseActivity act) {
                    act.dispatchEvent(clazz, processor);
                }
            });

        miniCy.processModulesOfType(clazz, processor);
    }

    @Override
    public Gson getGson() {
        return miniCy.getGson();
    }

    @Override
    public void sendCrashlyticsLog(String msg) {
        miniCy.sendCrashlyticsLog(msg);
    }

    @Override
    public void sendCrashlyticsLog(String format, Object... args) {
        miniCy.sendCrashlyticsLog(format, args);
    }


    public final void postOnBackground(Runnable runnable) {
        // ThreadsManager is looked up on each call. All four background helpers use the handler
        // named Background, so clearBackgroundTask and removeFromOnBackground have the same
        // effect.
        getManager(ThreadsManager.class).getDefaultHandler("Background").post(runnable);
    }

    public final void postOnBackground(Runnable runnable, int delay) {
        // delay is in milliseconds, as Handler.postDelayed expects.
        getManager(ThreadsManager.class).getDefaultHandler("Background").postDelayed(runnable, delay);
    }

    public final void clearBackgroundTask(Runnable runnable) {
        getManager(ThreadsManager.class).getDefaultHandler("Background").removeCallbacks(runnable);
    }

    public final void removeFromOnBackground(Runnable runnable) {
        getManager(ThreadsManager.class).getDefaultHandler("Background").removeCallbacks(runnable);
    }

    /**
     * Computed once, when the class is loaded. For example, elapsed 5,000 and wall 1,000,000 give
     * a delta of -995,000; later, wall 1,002,000 yields elapsedTimeMillis 7,000. The result drifts
     * from SystemClock.elapsedRealtime if the wall clock is changed after loading.
     */
    public static final long CurrentElapsedDelta = SystemClock.elapsedRealtime() - System.currentTimeMillis();

    public static long elapsedTimeMillis() {
        return System.currentTimeMillis() + CurrentElapsedDelta;
    }


    public static final Random RandomUtils = new Random();

    public static short getNextRandomPositiveShort() {
        // nextInt's bound is exclusive, so results run from 0 to 32766 and the cast to short never
        // overflows.
        return (short) RandomUtils.nextInt(Short.MAX_VALUE);
    }

}
