/*
 * Loads every stored password synchronously and, after decrypting each one through
 * PasswordsManager, writes it as a text file under the passwords storage directory.
 * notifyCurrentItem fires at the start of each iteration, before any work that can fail. The loop
 * ends early once isInterrupted returns true.
 */
package com.renlatec.myvault.tasks.passwords;

import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.managers.PasswordsManager;
import com.renlatec.myvault.roomDB.Entity.PasswordEntity;
import com.renlatec.myvault.roomDB.Repository.PasswordsRepository;
import com.renlatec.myvault.tasks.ProgressCallback;
import com.renlatec.myvault.tasks.VaultRunnable;
import com.renlatec.myvault.threading.VaultInterruptedTaskUtils;
import com.renlatec.myvault.utils.FileUtils;
import com.renlatec.myvault.utils.PasswordUtil;

import java.io.File;
import java.util.List;

public class ExportPasswordsTask extends VaultRunnable {

    /**
     * Assigned in run, so totalPasswordsInDB sees it only after the load has happened.
     */
    private List<PasswordEntity> mPasswords;
    private ProgressCallback mCallback;
    private PasswordsRepository mPasswordsRepository;

    public ExportPasswordsTask(ProgressCallback progressCallback){
        super(VaultInterruptedTaskUtils.getTaskID(VaultInterruptedTaskUtils.VaultTasks.EXPORT_PASSWORDS));
        mCallback = progressCallback;
        mPasswordsRepository = new PasswordsRepository();
    }

    @Override
    public void run() {
        MPRLog.i("MyVault","ExportPasswordsTask: run(): ");

        mPasswords = mPasswordsRepository.getPasswordsSynchronized();
        if ( mPasswords != null && !mPasswords.isEmpty() ){

            PasswordsManager manager = PasswordsManager.getInstance();

            int index = 0;
            File passwordPath = FileUtils.getPasswordsStorageDirectory();
            // The condition is checked once per iteration, so an interrupt is noticed only between
            // items, never partway through one.
            for (; index < mPasswords.size() && !isInterrupted(); index++){

                if ( mCallback != null ){
                    mCallback.notifyCurrentItem();
                }


                // Catching per item means one bad record is logged and skipped while the rest are
                // still written.
                try {


                    PasswordEntity password = mPasswords.get(index);
                    manager.decryptPassword(password);

                    PasswordUtil.createTextFile(AppContext.get(), password, passwordPath.getAbsolutePath());

                } catch (Exception e){
                    MPRLog.e("MyVault","ExportPasswordsTask: run(): ", e);
                }





            }

        } else {
            MPRLog.i("MyVault","ExportPasswordsTask: run(): empty list");
        }
    }

    /**
     * Returns 0 both for an empty store and for a task whose run has not yet loaded the list.
     */
    public int totalPasswordsInDB() {
        return ( mPasswords == null || mPasswords.isEmpty() ) ? 0 : mPasswords.size();
    }
}
