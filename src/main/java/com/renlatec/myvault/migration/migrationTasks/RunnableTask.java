/*
 * Base type for the migration tasks: it stores the context and the settings each task passes to
 * its constructor and exposes them through getters. run does nothing here; each concrete task
 * overrides it with its own work, and the tasks set their own preference when they finish.
 */
package com.renlatec.myvault.migration.migrationTasks;

import android.content.Context;

import com.renlatec.myvault.migration.MigrationUtils;

public class RunnableTask implements Runnable
{
    protected Context mContext;
    protected MigrationUtils.MigrationFixCode mFixCode;
    protected String mFixVersion;
    /**
     * Declared without a type argument; the tasks here pass both boolean-valued and String-valued
     * preferences.
     */
    protected com.f2prateek.rx.preferences2.Preference mFixVersionPreference;
    protected boolean mNeedStoragePermissions;
    protected boolean mNeedCipherKey;

    /**
     * needCipherKey comes before needStoragePermissions here, the reverse of the field order, so a
     * call passing (…, true, false, …) means cipher key needed and storage permissions not needed.
     */
    public RunnableTask(
            Context context,
            MigrationUtils.MigrationFixCode fixCode,
            String fixVersion,
            boolean needCipherKey,
            boolean needStoragePermissions,
            com.f2prateek.rx.preferences2.Preference preference)
    {
        this.mContext = context;
        this.mFixCode = fixCode;
        this.mFixVersion = fixVersion;
        this.mNeedCipherKey = needCipherKey;
        this.mNeedStoragePermissions = needStoragePermissions;
        this.mFixVersionPreference = preference;
    }

    public MigrationUtils.MigrationFixCode getFixCode()
    {
        return mFixCode;
    }

    public boolean isNeedCipherKey()
    {
        return mNeedCipherKey;
    }

    public boolean isNeedStoragePermissions()
    {
        return mNeedStoragePermissions;
    }

    public com.f2prateek.rx.preferences2.Preference getFixVersionPreference()
    {
        return mFixVersionPreference;
    }

    public String getFixVersion()
    {
        return mFixVersion;
    }

    /**
     * Empty default, so a plain RunnableTask has no effect when run.
     */
    public void run()
    {
    }
}
