/*
 * Receives a fix code when a migration task starts and again when it ends.
 */
package com.renlatec.myvault.migration;

public interface RunnableCallback {

    void onTaskStarted(MigrationUtils.MigrationFixCode code);

    void onTaskCompleted(MigrationUtils.MigrationFixCode code);

}
