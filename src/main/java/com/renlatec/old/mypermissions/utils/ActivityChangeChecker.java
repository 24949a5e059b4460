package com.renlatec.old.mypermissions.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class ActivityChangeChecker extends Thread {

    private ActivityManager activityManager;

    private ComponentName lastRunComponent;

    private OnActivityChangedListener onActivityChangedListener;

    public interface OnActivityChangedListener {

        public void onActivityChanged(final String packageName, final String className);
    }

    private boolean cancelled;

    public ActivityChangeChecker(Context context, OnActivityChangedListener onActivityChangedListener) {
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.onActivityChangedListener = onActivityChangedListener;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        while (!cancelled) {
            try {
                List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);

                if (taskInfos != null && !taskInfos.isEmpty()) {
                    ActivityManager.RunningTaskInfo recentTaskInfo = taskInfos.get(0);

                    if (lastRunComponent == null || !(lastRunComponent.getPackageName().equals(recentTaskInfo.topActivity.getPackageName()) && lastRunComponent.getClassName().equals(recentTaskInfo.topActivity.getClassName()))) {
                        updateLastRunComponent(recentTaskInfo.topActivity);
                    }
                }

                Thread.sleep(100);
            } catch(Exception e) {
            }
        }
    }

    private void updateLastRunComponent(ComponentName lastRunComponent) {
        this.lastRunComponent = lastRunComponent;
        if(this.onActivityChangedListener != null) {
            this.onActivityChangedListener.onActivityChanged(this.lastRunComponent.getPackageName(), this.lastRunComponent.getClassName());
        }
    }
}
