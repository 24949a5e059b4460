/*
 * Turns a module and action pair into a vault task ID through getTaskID, then asks
 * VaultInterruptedTaskExecutorHandler whether that task is running, or tells it to pause, resume
 * or cancel the task. getTaskID returns -1 for any pair with no mapped task, and the running
 * checks treat -1 as not running. Pausing and resuming target only the module's delete task, while
 * stopping collects and cancels every running task of the module.
 */
package com.renlatec.myvault.tasks;

import androidx.appcompat.app.AppCompatActivity;

import com.renlatec.myvault.threading.VaultInterruptedTaskExecutorHandler;
import com.renlatec.myvault.threading.VaultInterruptedTaskUtils;
import com.renlatec.myvault.utils.VaultUtils;
import com.renlatec.myvault.viewHelper.VaultViewHelper;

import java.util.ArrayList;

public class VaultRunningTaskManager {
    /**
     * Created on the first getInstance() call and never reset by this class.
     */
    private static VaultRunningTaskManager sInstance = null;

    private VaultRunningTaskManager() {}

    public static VaultRunningTaskManager getInstance() {
        if (sInstance == null) {
            synchronized (VaultRunningTaskManager.class) {
                // Checked again under the class lock so that a thread which waited for the lock
                // does not build a second instance.
                if (sInstance == null) {
                    sInstance = new VaultRunningTaskManager();
                }
            }
        }

        return sInstance;
    }

    /**---------------------------------------------------------------------------------------------
    --------------------------------interrupted tasks utility methods -------------------------------
    ---------------------------------------------------------------------------------------------*/

    private boolean isTaskRunning(VaultUtils.Action action, VaultUtils.Module module) {
        int deleteTaskId = getTaskID(action, module);
        // Pairs with no mapped task get -1 from getTaskID and are reported as not running without
        // asking the executor handler.
        if (deleteTaskId != -1) {
            return VaultInterruptedTaskExecutorHandler.getInstance().isTaskRunning(deleteTaskId);
        }
        return false;
    }

    /**
     * The purpose of this method is to identify, whether there is any action that is currently
     * perforemed at the background. And if so - to display the corresponding popup to the user with
     * the relevant message.
     * @param module - for which module we should identify what is performed currently.
     * @param activity - the UI activity required for popup display
     * @return - true if there is any running task, or false in case there is not.
     */
    public boolean checkRunningTaskAndDisplayDialog(VaultUtils.Module module, AppCompatActivity activity){
        boolean runningTask = true;
        // The checks run in a fixed order and only the first match shows a dialog: import, then
        // delete, then unhide or export. For example, with both an import and a delete running for
        // CONTACTS, only the importing dialog appears and the delete task is not paused.
        if (isTaskRunning(VaultUtils.Action.IMPORT, module) || isTaskRunning(VaultUtils.Action.IMPORT_FULL_DETAILS, module)) {
            VaultViewHelper.getInstance().displayKeepImportingInBackgroundDialog(activity);

        } else if (isTaskRunning(VaultUtils.Action.DELETE, module)) {
            // The delete task is paused before its dialog is shown, so a delete task that calls
            // addingWaitBlock() stops at its next item until resumeTask is called for the same
            // module.
            pauseTask(module);
            VaultViewHelper.getInstance().displayKeepDeletingInBackgroundDialog(activity);

        } else if (isTaskRunning(VaultUtils.Action.UN_HIDE, module) || isTaskRunning(VaultUtils.Action.EXPORT, module)) {
            VaultViewHelper.getInstance().displayKeepExportingInBackgroundDialog(activity);

        } else {
            runningTask = false;
        }
        return runningTask;
    }

    /**
     * Only the delete task of the module is targeted, whatever else is running.
     */
    public void pauseTask(VaultUtils.Module module) {
        int taskId = getTaskID(VaultUtils.Action.DELETE, module);
        VaultInterruptedTaskExecutorHandler.getInstance().pauseTask(taskId);
    }

    /**
     * Resumes the same delete task that pauseTask targets, looked up again from the module.
     */
    public void resumeTask(VaultUtils.Module module) {
        int taskId = getTaskID(VaultUtils.Action.DELETE, module);
        VaultInterruptedTaskExecutorHandler.getInstance().resumeTask(taskId);
    }

    public void stopRunningTask(VaultUtils.Module module) {
        // Each action is tested with its own if rather than else-if, so every running task of the
        // module is collected. For example, CONTACTS with IMPORT and EXPORT running yields two
        // IDs, and both are cancelled below.
        ArrayList<Integer> listTasksIds = new ArrayList<Integer>();
        if (isTaskRunning(VaultUtils.Action.IMPORT, module)) {
            listTasksIds.add(getTaskID(VaultUtils.Action.IMPORT, module));

        } if (isTaskRunning(VaultUtils.Action.IMPORT_FULL_DETAILS, module)) {
            listTasksIds.add(getTaskID(VaultUtils.Action.IMPORT_FULL_DETAILS, module));

        } if (isTaskRunning(VaultUtils.Action.DELETE, module)) {
            listTasksIds.add(getTaskID(VaultUtils.Action.DELETE, module));

        } if (isTaskRunning(VaultUtils.Action.UN_HIDE, module)) {
            listTasksIds.add(getTaskID(VaultUtils.Action.UN_HIDE, module));

        } if (isTaskRunning(VaultUtils.Action.EXPORT, module)) {
            listTasksIds.add(getTaskID(VaultUtils.Action.EXPORT, module));
        }

        // stop all the related running task if there any running
        for (int taskId: listTasksIds) {
            if (taskId != -1) {
                VaultInterruptedTaskExecutorHandler.getInstance().cancelTask(taskId);
            }
        }

    }


    /**
     * Maps a module and action to a VaultTasks value through a nested switch, then to its numeric
     * ID. Unmapped pairs leave task null and return -1: NOTES maps only DELETE, PHOTOS and FILES
     * have no EXPORT or IMPORT_FULL_DETAILS, and CONTACTS has no UN_HIDE. For example, CONTACTS
     * with EXPORT resolves to EXPORT_CONTACTS_TO_PHONE_BOOK, while PHOTOS with EXPORT gives -1.
     */
    public int getTaskID(VaultUtils.Action action, VaultUtils.Module module) {
        VaultInterruptedTaskUtils.VaultTasks task = null;
        switch(module) {
            case PHOTOS:
                switch (action) {
                    case IMPORT:
                        task = VaultInterruptedTaskUtils.VaultTasks.IMPORT_PHOTOS;
                        break;
                    case DELETE:
                        task = VaultInterruptedTaskUtils.VaultTasks.DELETE_PHOTOS;
                        break;
                    case UN_HIDE:
                        task = VaultInterruptedTaskUtils.VaultTasks.UNHIDE_PHOTOS;
                        break;
                }

                break;
            case FILES:
                switch (action) {
                    case IMPORT:
                        task = VaultInterruptedTaskUtils.VaultTasks.IMPORT_FILES;
                        break;
                    case DELETE:
                        task = VaultInterruptedTaskUtils.VaultTasks.DELETE_FILES;
                        break;
                    case UN_HIDE:
                        task = VaultInterruptedTaskUtils.VaultTasks.UNHIDE_FILES;
                        break;
                }
                break;
            case NOTES:
                switch (action) {
                    case DELETE:
                        task = VaultInterruptedTaskUtils.VaultTasks.DELETE_NOTES;
                        break;
                }
                break;
            case CONTACTS:
                switch (action) {
                    case IMPORT:
                        task = VaultInterruptedTaskUtils.VaultTasks.IMPORT_CONTACTS;
                        break;
                    case IMPORT_FULL_DETAILS:
                        task = VaultInterruptedTaskUtils.VaultTasks.IMPORT_CONTACTS_FULL_DETAILS;
                        break;
                    case DELETE:
                        task = VaultInterruptedTaskUtils.VaultTasks.DELETE_CONTACTS;
                        break;
                    case EXPORT:
                        task = VaultInterruptedTaskUtils.VaultTasks.EXPORT_CONTACTS_TO_PHONE_BOOK;
                        break;
                }
                break;
        }

        if (task != null) {
            return VaultInterruptedTaskUtils.getTaskID(task);
        }


        // -1 marks a pair without a task; isTaskRunning and stopRunningTask test for it.
        return -1;
    }

}
