/*
 * Schedules background tasks with the alarm service and runs them on one handler thread owned by
 * this manager. addTask stores only the task's class name and id in a broadcast intent. When the
 * alarm fires, the receiver passes that intent back to executeTask, which builds a new instance of
 * the class from the name. Running a task first cancels its pending alarm, then hands the manager
 * and application to the task and posts it to the handler. When told that a task has ended or been
 * cancelled, the manager notifies registered listeners and an Rx stream.
 */
package com.renlatec.old.mypermissions.managers;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.AndroidLogger;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.old.mypermissions.interfaces.BL_ManagerDelegator;
import com.renlatec.old.mypermissions.ui.BaseManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

@SuppressWarnings({"HardCodedStringLiteral", "unused", "UnusedParameters", "JavadocReference"})
public final class TaskSchedulerManager extends BaseManager {
    // Intent extra holding the fully qualified class name of the task to rebuild.
    private static final String TASK_CLASS_TYPE = "TaskClassType";

    //region =============== Private Members ==============================================================================================================
    private Handler tasksHandler;
    private AlarmManager alarmManager;

    @Override
    public void init() {
        // Both fields are used by every scheduling and execution path, so init must run first; the
        // handler runs on a thread named after this class.
        tasksHandler = getManager(ThreadsManager.class).getDefaultHandler(getClass().getSimpleName());
        alarmManager = (AlarmManager) getApplication().getSystemService(Context.ALARM_SERVICE);
    }
    //endregion

    //region =============== Tasks ==============================================================================================================

    // Schedules the task through the alarm service, after the given interval
    public final void addTask(Intent intent, long interval) {
        BaseTask task;
        try {
            // The rebuilt task keeps no state from the object that was scheduled; the given
            // interval replaces the one set by its constructor.
            task = extractTaskFromIntent(intent);
        } catch (ClassNotFoundException e) {
            sendException("ERROR_ADDING_TASK/" + intent.getStringExtra(TASK_CLASS_TYPE), e, false);
            logError("Error", e);
            return;
        }
        task.setExecutionInterval(interval);
        addTask(task);
    }

    // @see #addTask(Intent, long)
    public final <Task extends BaseTask> void addTask(Task task, long interval) {
        // A non-positive interval schedules nothing.
        if (interval <= 0) {
            return;
        }
        task.setExecutionInterval(interval);
        addTask(task);
    }

    // @see #addTask(Intent, long)
    public final <Task extends BaseTask> void addTask(Task task) {
        if (task.interval <= 0) {
            logInfo("Not Scheduling Task: " + task + ", Interval: " + task.interval);
            return;
        }

        Intent intent = new Intent(getApplication(), TasksReceiver.class);
        // The request code is the task id, which all tasks of one class share, so scheduling a
        // class again updates the same PendingIntent and replaces its earlier alarm.
        intent.putExtra(TASK_CLASS_TYPE, task.getClass().getName());
        PendingIntent pi = PendingIntent.getBroadcast(getApplication(), task.id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        logInfo("Scheduling Task: " + task + ", Interval: " + task.interval);
        // ELAPSED_REALTIME counts from boot and does not wake the device; an interval of 60000
        // fires about one minute after the current elapsedTimeMillis().
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, elapsedTimeMillis() + task.interval, pi);
    }

    // Entry point for alarm broadcasts; a missing task class is reported and logged, and nothing
    // runs.
    public final <Task extends BaseTask> void executeTask(Intent intent) {
        Task task;
        try {
            task = extractTaskFromIntent(intent);
        } catch (ClassNotFoundException e) {
            sendException("ERROR_EXECUTING_TASK/" + intent.getStringExtra(TASK_CLASS_TYPE), e, false);
            logError("Error", e);
            return;
        }
        executeTask(task);
    }

    @SuppressWarnings("unchecked")
    public final <Task extends BaseTask> void executeTask(Task task) {
        executeTask(task, 0);
    }

    @SuppressWarnings("unchecked")
    private <Task extends BaseTask> Task extractTaskFromIntent(Intent intent) throws ClassNotFoundException {
        String taskClassType = intent.getStringExtra(TASK_CLASS_TYPE);
        ClassLoader classLoader = getClass().getClassLoader();
        Class<?> taskClass = classLoader.loadClass(taskClassType);
        // The name comes from the intent, so the class must be loadable by this manager's class
        // loader.
        return (Task) Tools.createNewInstance(taskClass);
    }

    @SuppressWarnings("unchecked")
    public final <Task extends BaseTask> void executeTask(Task task, int delay) {
        // Cancels the pending alarm first, so a task run now does not also fire later from an
        // earlier schedule.
        cancelTask(task);
        executeTaskImpl(task, delay);
    }

    synchronized private <Task extends BaseTask> void executeTaskImpl(Task task, int delay) {
        logInfo("Executing Task: " + task);
        // The task delegates logging, analytics, Gson and manager lookups to managerDelegator, so
        // it must be set before the task runs.
        task.managerDelegator = this;
        task.application = getApplication();
        if (delay == 0) {
            // All tasks share one looper, so they run one at a time in the order they are posted;
            // delay is in milliseconds.
            tasksHandler.post(task);
        } else {
            tasksHandler.postDelayed(task, delay);
        }
    }

    public final <Task extends BaseTask> void cancelTask(Task task) {
        // Built like the intent in addTask, with the same component and request code, so the
        // PendingIntent matches the scheduled one and its alarm is removed.
        Intent intent = new Intent(getApplication(), TasksReceiver.class);
        intent.putExtra(TASK_CLASS_TYPE, task.getClass().getName());
        PendingIntent pi = PendingIntent.getBroadcast(getApplication(), task.id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        logInfo("Canceling Task: " + task);
        alarmManager.cancel(pi);
    }

    // Informs both ITaskEventListener implementations and subscribers of the task event stream.
    public void onTaskEnded(BaseTask task) {
        toastDebug("Task Ended: " + task.getClass().getSimpleName());
        dispatchEvent(ITaskEventListener.class, new Processor<ITaskEventListener>() {
            @Override
            public void process(ITaskEventListener object) {
                object.onTaskEnded(task);
            }
        });
        publishTaskEvent(TaskEventType.ENDED, task);
    }

    public void onTaskCanceled(BaseTask task) {
        toastDebug("Task Cancelled: " + task.getClass().getSimpleName());
        dispatchEvent(ITaskEventListener.class, new Processor<ITaskEventListener>() {
            @Override
            public void process(ITaskEventListener object) {
                object.onTaskCanceled(task);
            }
        });
        publishTaskEvent(TaskEventType.CANCELLED, task);
    }
    //endregion

    //region =============== Enums ==============================================================================================================
    public enum TaskEventType {
        ENDED,
        CANCELLED
    }

    public interface ITaskEventListener {
        void onTaskEnded(BaseTask task);

        void onTaskCanceled(BaseTask task);
    }
    //endregion

    //region =============== Task Events ==============================================================================================================
    private PublishSubject<TaskEvent> mTaskEventSubject = PublishSubject.create();

    // Subscribers receive only events published after they subscribe.
    public Observable<TaskEvent> getTaskEventObservable() {
        return mTaskEventSubject;
    }

    private void publishTaskEvent(TaskEventType type, BaseTask task) {
        TaskEvent e = new TaskEvent();
        e.type = type;
        e.task = task;
        mTaskEventSubject.onNext(e);
    }
    //endregion

    //region =============== TaskEvent ==============================================================================================================
    public class TaskEvent {
        TaskEventType type;
        BaseTask task;
    }
    //endregion

    //region =============== Base Classes ==============================================================================================================

    @SuppressWarnings("HardCodedStringLiteral")
    public abstract static class BaseTask extends AndroidLogger implements Runnable, BL_ManagerDelegator {
        /**
         * Hash of the simple class name, so every instance of one task class shares one id and one
         * alarm slot.
         */
        final int id;
        protected Application application;
        long interval;
        BL_ManagerDelegator managerDelegator;

        /**
         * Interval in milliseconds; zero or less means addTask(task) will not schedule it.
         */
        public BaseTask(int interval) {
            this.interval = interval;
            id = this.getClass().getSimpleName().hashCode();
        }

        protected final void setExecutionInterval(long interval) {
            this.interval = interval;
        }

        @Override
        public <Type extends BaseManager> Type getManager(Class<Type> type) {
            return managerDelegator.getManager(type);
        }

        public abstract boolean shouldAllowTaskToRun();

        protected abstract void execute();

        public String toString() {
            //noinspection StringBufferReplaceableByString
            return new StringBuilder().append("Task: ")
                    .append(this.getClass().getSimpleName())
                    .append(", Id: ")
                    .append(id)
                    .toString();
        }

        @Override
        public void sendEvent(String category, String action, String label, long value) {
            managerDelegator.sendEvent(category, action, label, value);
        }

        @Override
        public void sendException(String string, Throwable throwable, boolean b) {
            managerDelegator.sendException(string, throwable, b);
        }

        @Override
        public void sendView(String viewName) {
            managerDelegator.sendView(viewName);
        }

        @Override
        public void sendView(String format, Object... args) {
            managerDelegator.sendView(format, args);
        }

        /**
         * Only calls execute(); scheduling and the posting thread come from the manager.
         */
        @Override
        public final void run() {
            execute();
        }

        @Override
        public Gson getGson() {
            return managerDelegator.getGson();
        }

        @Override
        public void sendCrashlyticsLog(String msg) {
            managerDelegator.sendCrashlyticsLog(msg);
        }

        @Override
        public void sendCrashlyticsLog(String format, Object... args) {
            managerDelegator.sendCrashlyticsLog(format, args);
        }

        protected boolean isBatteryAboveLevel(int value) {
            return getManager(TaskSchedulerManager.class).isBatteryAboveLevel(value);
        }
    }
    //endregion

}
