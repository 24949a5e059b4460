/*
 * Turns start and end reports from migration tasks into one LiveData value that names the task to
 * show, or NONE when no task is running. Started codes wait in a FIFO queue, and the head of that
 * queue is the value shown.
 */
package com.renlatec.myvault.migration;

import androidx.lifecycle.MutableLiveData;

import java.util.LinkedList;
import java.util.Queue;

public class MigrationObservable {

    private Queue<MigrationUtils.MigrationFixCode> tasksQueue;
    private MutableLiveData<MigrationUtils.MigrationFixCode> migrationObservable;

    public MigrationObservable() {
        this.tasksQueue = new LinkedList<>();
        this.migrationObservable = new MutableLiveData<>(MigrationUtils.MigrationFixCode.NONE);
    }

    public void onTaskStarted(MigrationUtils.MigrationFixCode code) {
        if (tasksQueue.isEmpty()) {
            migrationObservable.postValue(code);
        }
        tasksQueue.add(code);
    }

    /**
     * Example: starting FC2 posts FC2, starting FC3 only queues it, completing FC2 leaves FC3 at
     * the head and posts it, and completing FC3 empties the queue and posts NONE.
     */
    public void onTaskCompleted(MigrationUtils.MigrationFixCode code) {
        tasksQueue.remove(code);
        if (!tasksQueue.isEmpty()) {
            MigrationUtils.MigrationFixCode code1 = tasksQueue.peek();
            if (migrationObservable.getValue() != code1) {
                migrationObservable.postValue(code1);
            }
        } else {
            migrationObservable.postValue(MigrationUtils.MigrationFixCode.NONE);
        }
    }

    public MutableLiveData<MigrationUtils.MigrationFixCode> getMigrationObservable() {
        return migrationObservable;
    }

}
